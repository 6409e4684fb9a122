/*
 * Lets the user pick organizations to sync to and hands the picks back to the caller. The caller
 * passes its current picks in the org_list extra. When the list view loads organizations, the
 * refresh listener marks the ones already in selectedOrgList so they show as checked. Tapping a
 * row adds or removes that organization in the same list and flips its flag, and OK returns the
 * list under org_list with result code 0x2f.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class SyncListActivity extends BaseHeaderActivity {
    private SyncListSelectListView lvSyncSelect;
    private ArrayList<Organization> selectedOrgList = new ArrayList<>();
    private boolean needFilterCurOrg;
    private List<BaseModel> syncList;
    private ZYAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_list);
        setHeaderCenterTextRes(R.string.sync_to);
        setHeaderRightTextRes(R.string.ok);
        // Only the extra's presence counts; its value is never read.
        if (getIntent().hasExtra("need_filter_cur_org")) {
            needFilterCurOrg = true;
        }
        init();
    }

    private void init() {
        lvSyncSelect = (SyncListSelectListView) findViewById(R.id.lv_sync_select);
        // Replaces the empty initial list with the caller's list object, so the edits below change
        // that list, and it is the one returned.
        selectedOrgList = (ArrayList<Organization>) getIntent().getSerializableExtra("org_list");

        syncList = new ArrayList<>();
        adapter = new SyncListSelectAdapter(syncList, this);
        lvSyncSelect.setOnPostRefreshNewListener(new SyncListSelectListView.OnPostRefreshNewListener() {
            @Override
            public void onPostRefreshNew(List<BaseModel> dataList) {
                for (BaseModel baseModel : dataList) {
                    // Matching uses equals, so freshly loaded Organization objects count as
                    // selected when they equal an entry from the caller, even though they are
                    // different instances. Every loaded item is assumed to be an Organization.
                    if (selectedOrgList.contains(baseModel)) {
                        ((Organization) baseModel).setSelected(true);
                    }
                }
            }
        });
        // Set before the adapter is attached so the filter applies to the first load.
        lvSyncSelect.setNeedFilterCurOrg(needFilterCurOrg);
        lvSyncSelect.setAdapter(adapter);
    }

    @Override
    protected void onClickHeaderLeft() {
        // Closes without setting a result, so the caller gets the default canceled result and no
        // list.
        finish();
    }

    @Override
    protected void onClickHeaderRight() {
        Intent i = new Intent();
        i.putExtra("org_list", selectedOrgList);
        setResult(0x2f, i);
        finish();
    }

    @Override
    public void finish() {
        // The exit animation is applied inside finish, so both header buttons and any other call
        // to finish close with the none and top_to_bottom animation pair.
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    private class SyncListSelectAdapter extends ZYAdapter {

        public SyncListSelectAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_org_select, null);
                vh = new ViewHolder();
                vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
                vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final Organization org = (Organization) baseModelList.get(position);
            // A non-empty logo URL is loaded remotely, with the default logo as fallback;
            // otherwise the organization's local icon resource is shown.
            if (!StringUtil.isEmpty(org.getLogUrl())) {
                LoadImageUtil.loadImage(context,
                        org.getLogUrl(),
                        R.drawable.default_org_logo,
                        R.drawable.default_org_logo,
                        vh.ivLogo);
            } else {
                vh.ivLogo.setImageResource(org.getIconID());
            }
            vh.tvName.setText(org.getShortName());

            // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
            // checked.
            if (org.isSelected()) {
                vh.ivMarkSelected.setVisibility(View.VISIBLE);
            } else {
                vh.ivMarkSelected.setVisibility(View.INVISIBLE);
            }

            // A new listener is made on each bind so it captures this row's organization; a
            // recycled view gets the listener for its new item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps selectedOrgList and the selected flag in step; removal uses equals, so
                    // it also drops an equal entry that came from the caller's list.
                    if (org.isSelected()) {
                        selectedOrgList.remove(org);
                        org.setSelected(false);
                    } else {
                        selectedOrgList.add(org);
                        org.setSelected(true);
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView ivLogo;
            TextView tvName;
            ImageView ivMarkSelected;
        }
    }
}

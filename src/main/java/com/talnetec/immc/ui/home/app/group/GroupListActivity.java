/*
 * Lists organizations, either all of them or only the user's, in a GroupListView with a search box
 * and a title dropdown that switches between the two modes. The search button toggles between
 * searching and cancelling depending on whether the box has text, and GroupListView reloads via
 * setKey and refreshNew; onSearchSuccess then resets the search controls. InsertOrUpdateOrgEvent
 * posts from the adapter and detail screen keep the list in step by removing, inserting or
 * replacing entries in groupList, the list the adapter was built with.
 */
package com.talnetec.immc.ui.home.app.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.immc.util.OnSearchSuccessListener;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：微群列表界面
 */
public class GroupListActivity extends BaseHeaderActivity implements
        OnSearchSuccessListener {

    private EditText edtSearch;
    private TextView tvSearch;
    private GroupListView lvGroup;

    private GroupListAdapter adapter;
    private List<BaseModel> groupList = new ArrayList<BaseModel>();
    /**
     * True shows all organizations, false only the user's; read from 'key_boolean', defaulting to
     * true, and flipped by the dropdown.
     */
    private boolean isGetAll;
    /**
     * True while the search box has text; picks whether the search button searches or cancels.
     */
    private boolean isSerchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);

        isGetAll = getIntent().getBooleanExtra("key_boolean",
                true);
        setHeaderCenterTextRes(isGetAll ? R.string.all_group
                : R.string.my_group);
        Drawable dright = getResources().getDrawable(
                R.drawable.show_category_arrow_selector);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its natural size is
        // set first.
        dright.setBounds(0, 0, dright.getMinimumWidth(),
                dright.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
        tvHeaderCenter.setOnClickListener(this);

        setHeaderRightBgRes(R.drawable.quick_selector);

        init();
    }

    @Override
    protected void onClickHeaderRight() {
        Intent i = new Intent(this, CreateGroupActivity.class);
        startActivity(i);
    }

    private void init() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        tvSearch.setOnClickListener(this);

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    tvSearch.setText(R.string.cancel);
                    isSerchMode = false;
                } else {
                    tvSearch.setText(R.string.search);
                    isSerchMode = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box brings back the search button that cancelling with no key
                // hides.
                if (hasFocus && tvSearch.getVisibility() == View.GONE) {
                    tvSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        lvGroup = (GroupListView) findViewById(R.id.lv_group);
        lvGroup.setGetAllServing(isGetAll);
        // This activity receives the view's search completion through onSearchSuccess.
        lvGroup.setOnSearchCanceledListener(this);

        adapter = new GroupListAdapter(groupList, this);
        lvGroup.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.header_center:
                showCategoryWindow(v);

                break;
            case R.id.tv_search:
                SoftInputUtil.hideSoftKeyboard(edtSearch);

                // Search mode loads results for the typed text; otherwise cancel hides the button
                // if no key is active, or clears the active key and reloads the full list.
                if (isSerchMode) {
                    lvGroup.setKey(edtSearch.getText().toString());
                    lvGroup.refreshNew();
                } else {
                    if (lvGroup.getCurKey().equals("")) {
                        tvSearch.setVisibility(View.GONE);
                        lvGroup.requestFocus();
                    } else {
                        lvGroup.setKey("");
                        lvGroup.refreshNew();
                    }
                }

                break;
        }
    }

    private void showCategoryWindow(View view) {
        List<ActionItem> itemList = new ArrayList<ActionItem>();
        ActionItem item = new ActionItem(R.string.all_group);
        item.setSelected(isGetAll);
        itemList.add(item);

        ActionItem myOrgItem = new ActionItem(R.string.my_org);
        myOrgItem.setSelected(!isGetAll);
        itemList.add(myOrgItem);

        new CommonCategoryWindow(this, itemList) {

            @Override
            public void onActionItemClick(int position) {
                switch (position) {
                    case 0:
                        // Picking the mode already shown returns without reloading; otherwise the
                        // title, the view's mode and its data are switched. For example, from all
                        // groups, choosing position 1 sets isGetAll false, shows the my_org title
                        // and refreshes.
                        if (!isGetAll) {
                            isGetAll = true;
                        } else {
                            return;
                        }

                        break;
                    case 1:
                        if (isGetAll) {
                            isGetAll = false;
                        } else {
                            return;
                        }

                        break;
                }

                setHeaderCenterTextRes(isGetAll ? R.string.all_group
                        : R.string.my_org);
                lvGroup.setGetAllServing(isGetAll);
                lvGroup.refreshNew();
            }

        }.show(view);
    }

    @Override
    public void onSearchSuccess() {
        // An empty key means the search was cleared, so the button hides, the box empties and
        // focus leaves it; either way the controls return to cancel state.
        if (lvGroup.getKey().equals("")) {
            tvSearch.setVisibility(View.GONE);
            edtSearch.setText("");
            lvGroup.requestFocus();
        }

        isSerchMode = false;
        tvSearch.setText(R.string.cancel);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateOrgEvent(InsertOrUpdateOrgEvent event) {
        Organization org = event.getOrg();

        // The event must carry an organization; its state is read before any other check.
        int joinState = org.getState();

        if (event.getExtraAction() != null
                && event.getExtraAction() == ExtraAction.DELETE_ORG) {
            groupList.remove(org);
        } else {
            // An organization not yet listed is added at the top only when joined (1); a listed
            // one is replaced in place, so approving or left organizations already shown stay with
            // their new state.
            int index = groupList.indexOf(org);
            if (index == -1) {//不在列表中，已加入则直接添加
                if (joinState == 1) {
                    groupList.add(0, org);
                }
            } else {//已在列表中直接修改
                groupList.set(index, org);
            }
        }

        // The adapter was given groupList at construction, so notifying it repaints these edits.
        adapter.notifyDataSetChanged();
    }
}

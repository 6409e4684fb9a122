/*
 * Shows the locally stored post drafts and lets the user reopen one for editing, delete one or
 * clear them all, and keeps the list in step with draft updates posted on the event bus. The list
 * loaded from WeiboDraftDao in init is shared by the click handlers, the event handler and the
 * adapter. Every change edits that list in place and then calls notifyDataSetChanged, and
 * deletions also go to the DAO so storage and screen agree. needRegisterEventBus turns on event
 * bus delivery for this screen.
 */
package com.talnetec.immc.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.local.data.WeiboDraftDao;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboDraft;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.util.ui.WeiboContentUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class WeiboDraftActivity extends BaseHeaderActivity {

    private ListView lvDraft;
    /**
     * The same list object the adapter reads; it must be changed in place and never reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<WeiboDraft> weiboDraftList;
    private WeiboDraftAdapter adapter;
    private WeiboDraftDao weiboDraftDao = WeiboDraftDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_draft);
        init();
    }

    private void init() {
        setHeaderCenterTextRes(R.string.drafts);
        lvDraft = (ListView) findViewById(R.id.lv_weibo_draft);
        // Loaded only once; after this the list changes only through the handlers below, not by
        // reloading.
        weiboDraftList = weiboDraftDao.queryDraftList();
        adapter = new WeiboDraftAdapter(weiboDraftList);
        lvDraft.setAdapter(adapter);
        lvDraft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes weiboDraftList directly, because the adapter shows the same
                // list in the same order.
                WeiboDraft draft = weiboDraftList.get(position);
                Intent i = new Intent(WeiboDraftActivity.this, CreateWeiboActivity.class);
                // The whole draft travels as an Intent extra, so WeiboDraft has to be Serializable
                // or Parcelable.
                i.putExtra("weibo_draft", draft);
                startActivity(i);
            }
        });

        lvDraft.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so that the dialog callback below can still read it after this method has
                // returned.
                final WeiboDraft draft = weiboDraftList.get(position);

                // 创建和显示菜单
                AlertDialog.Builder b = new AlertDialog.Builder(WeiboDraftActivity.this);
                // Menu entries come from a string-array resource, and their order must match the
                // switch below: index 0 deletes this draft, index 1 clears all drafts.
                b.setItems(R.array.draft_item_long_click_action, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        // 删除草稿
                            case 0: {
                                // Deletes from storage by id, then removes the same object from
                                // the in-memory list, so both stay in step before the redraw.
                                weiboDraftDao.deleteOnDraft(draft.getId());
                                weiboDraftList.remove(draft);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            // 清空草稿
                            case 1: {
                                // Clearing everything runs only in onOk, after the user confirms,
                                // and it empties both storage and the shared list.
                                new PromptOkCancel(WeiboDraftActivity.this) {
                                    @Override
                                    protected void onOk() {
                                        weiboDraftDao.clear();
                                        weiboDraftList.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                }.show(R.string.clear_drafts_yes_or_not);
                                break;
                            }
                        }
                    }
                });

                b.create().show();

                // Returning true consumes the long press, so the plain item click does not fire as
                // well.
                return true;
            }
        });
    }

    /**
     * Delivered on the main thread, so it can change the list and the adapter directly.
     */
    @Subscribe(threadMode= ThreadMode.MainThread)
    public void onUpdateOneWeiboEvent(OnUpdateOneWeiboDraftEvent event) {
        WeiboDraft draft = event.getDraft();
        // 根据动作类型分别执行不同的操作
        if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_WEIBO_DRAFT) {
            weiboDraftList.remove(draft);
        } else {
            // indexOf and remove match by equals, so an updated draft is found only if it equals
            // the stored entry.
            int index = weiboDraftList.indexOf(draft);
            if (index == -1) {
                // A draft not yet listed goes in at index 0, at the top; a known one is replaced
                // where it is, keeping its position.
                weiboDraftList.add(0, draft);
            } else {
                weiboDraftList.set(index, draft);
            }
        }
        // 最后刷新界面
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    private class WeiboDraftAdapter extends BaseAdapter {

        /**
         * The same object as weiboDraftList, so the activity's edits show here after
         * notifyDataSetChanged.
         */
        private List<WeiboDraft> draftList;

        public WeiboDraftAdapter(List<WeiboDraft> draftList) {
            this.draftList = draftList;
        }

        @Override
        public int getCount() {
            return draftList.size();
        }

        @Override
        public Object getItem(int position) {
            return draftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so it is not stable once a draft is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled: child views are looked up once when a row is inflated and kept in
            // the ViewHolder tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(WeiboDraftActivity.this, R.layout.item_weibo_draft, null);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                vh.attachFilePromptView = (RelativeLayout) convertView.findViewById(R.id.attach_file_prompt_view);
                vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            WeiboDraft draft = draftList.get(position);
            vh.tvTime.setText(DatetimeUtil.convertDateTime(draft.getMtime()));
            vh.tvContent.setText(draft.getContent());
            // The attachment badge shows only when the cloud file list is non-null and non-empty;
            // for example, three files show "3". The else branch is needed because a recycled row
            // may still have the badge visible.
            if (draft.getAddedCloudFile() != null && draft.getAddedCloudFile().size() != 0) {
                vh.attachFilePromptView.setVisibility(View.VISIBLE);
                vh.tvAttachFileCount.setText(draft.getAddedCloudFile().size() + "");
            } else {
                vh.attachFilePromptView.setVisibility(View.GONE);
            }
            Weibo weibo = draft.getWeibo();
            Weibo transWeibo = null;
            if (weibo != null) {
                transWeibo = weibo.getTranspond();
            }

            // Action 50 titles a new post, 51 a repost naming an author, and 52 a comment naming
            // the post's author; any other code sets no title here.
            switch (draft.getAction()) {
            // 写微博
                case 50:
                    vh.tvTitle.setText(R.string.title_weibo);
                    break;
                // 转发微博
                case 51:
                    String weiboCreatorName;
                    // For a repost, the author of the forwarded original is named if there is one,
                    // otherwise the author of the post being reposted; this path needs
                    // draft.getWeibo() to be non-null.
                    if (transWeibo != null) {
                        weiboCreatorName = transWeibo.getUsername();
                    } else {
                        weiboCreatorName = weibo.getUsername();
                    }
                    vh.tvTitle.setText(getString(R.string.title_transpond, weiboCreatorName));
                    break;
                // 评论微博
                case 52:
                    // Comment drafts name the author of the commented post, so weibo must be
                    // non-null here too.
                    weiboCreatorName = weibo.getUsername();
                    vh.tvTitle.setText(getString(R.string.title_comment, weiboCreatorName));
                    break;
            }

            WeiboContentUtil.setWeiboContentOnEdit(draft.getContent(), WeiboDraftActivity.this);

            return convertView;
        }

        private class ViewHolder {
            TextView tvTitle;
            TextView tvTime;
            TextView tvContent;
            RelativeLayout attachFilePromptView;
            TextView tvAttachFileCount;
        }

    }

}

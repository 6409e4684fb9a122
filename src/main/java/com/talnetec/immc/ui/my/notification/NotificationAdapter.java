/*
 * Binds a list of notice entries to list rows, where each entry is either a section header showing
 * a label string or a sender row with an avatar and a title. Row taps go through one shared
 * listener that reads the notice back from a keyed view tag and branches on its relation type: it
 * opens the sender's profile, shows an agree/decline dialog, or launches a web or deep-link
 * target. A dialog choice starts a background task that calls the server. On success the task
 * removes the notice, lowers the matching unread counter in the shared poll state, posts a
 * count-update event and redraws the list. The context must be a BaseActivity, because the tasks
 * cast it to show and hide a loading view.
 */
package com.talnetec.immc.ui.my.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.GroupBiz;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.model.NoticeItem;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.poll.PollHelper;
import com.talnetec.immc.util.ui.WebAppActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NotificationAdapter extends ZYAdapter {

    /**
     * Operation codes passed from the dialog choices to the process methods, which compare against
     * them to pick the agree or the decline server call.
     */
    private static final int AGREE = 1;
    private static final int DISAGREE = 0;

    public NotificationAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 虽然ListView内部做了回收机制，但是在刷新ListView的时候，getView也会被频繁执行。
        // 因此在getView中尽可能少做工作
        ViewHolder vh;

        // Only a fresh row inflates the layout and looks up its children. A recycled row reuses
        // the holder cached in its plain tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_notice_list, null);

            vh = new ViewHolder();
            vh.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            vh.llContentModule = (LinearLayout) convertView.findViewById(R.id.ll_content_module);
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

            // The plain tag holds the holder. The notice itself is stored under the keyed tag
            // R.string.sys_notice, so the two never overwrite each other.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Positions index baseModelList directly, and every element is cast to NoticeItem.
        final NoticeItem notice = (NoticeItem) baseModelList.get(position);

        // A label row hides the content block and clears the keyed tag and row listener. A
        // recycled view may still carry a previous notice's listener, and without clearing it,
        // tapping a header would act on that stale notice.
        if (notice.isLabel()) {
            vh.tvLabel.setVisibility(View.VISIBLE);
            vh.tvLabel.setText(notice.getLabelNameResId());

            vh.llContentModule.setVisibility(View.GONE);
            convertView.setTag(R.string.sys_notice, null);
            convertView.setOnClickListener(null);
        } else {
            vh.tvLabel.setVisibility(View.GONE);
            vh.llContentModule.setVisibility(View.VISIBLE);

            // The default avatar serves as both the placeholder and the error image.
            LoadImageUtil.loadImage(
                    context, notice.getSenderFace(),
                    R.drawable.default_avatar,
                    R.drawable.default_avatar, vh.ivAvatar);

            // A new listener is bound on every call and captures this row's notice, so a recycled
            // row opens the current sender rather than an earlier one.
            vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonOperation.showUserInfo(notice.getSenderId(), context);
                }
            });
            vh.tvTitle.setText(notice.getTitle());

            // The shared itemClickListener has no position, so the notice must travel on the view
            // for it to find.
            convertView.setTag(R.string.sys_notice, notice);
            convertView.setOnClickListener(itemClickListener);
        }

        return convertView;
    }

    /**
     * One listener instance is shared by all content rows. Relation types other than 0, 9, 11, -1
     * and 12 fall through the switch and do nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final NoticeItem notice = (NoticeItem) v.getTag(R.string.sys_notice);
            switch (notice.getRelType()) {
                case 0:
                    CommonOperation.showUserInfo(notice.getSenderId(), context);
                    break;
                // Group application. Each dialog case uses the same R.array.process_group_notice
                // items: index 0 agrees, index 1 declines, and any other index is ignored.
                case 9: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    processGroupApply(AGREE, notice);
                                    break;
                                case 1:
                                    processGroupApply(DISAGREE, notice);
                                    break;
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                }
                // Group invitation, handled by processGroupInvite with the same two-item dialog.
                case 11: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    processGroupInvite(AGREE, notice);
                                    break;
                                case 1:
                                    processGroupInvite(DISAGREE, notice);
                                    break;
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                }
                // Freshman request, handled by processFreshman with the same two-item dialog.
                case -1: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    processFreshman(AGREE, notice);
                                    break;
                                case 1:
                                    processFreshman(DISAGREE, notice);
                                    break;
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                }
                // The web and Android callbacks are checked independently, so a notice carrying
                // both launches WebAppActivity and also the deep link.
                case 12:
                    if (!StringUtil.isEmpty(notice.getWebCallBack())) {
                        Intent intent = new Intent(context, WebAppActivity.class);
                        intent.putExtra("url", notice.getWebCallBack());
                        intent.putExtra("title", notice.getTitle());
                        intent.putExtra("app_type", notice.getBodyType());
                        context.startActivity(intent);
                    }

                    if (!StringUtil.isEmpty(notice.getAndroidCallBack())) {
                        String url = notice.getAndroidCallBack();
                        // Only a string that StringUtil.isUrl rejects but that still contains a
                        // scheme separator is sent as an ACTION_VIEW intent. Anything else in this
                        // field is ignored.
                        if (!StringUtil.isUrl(url) && url.contains("://")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // NEW_TASK lets startActivity run from a context that may not be
                                // an activity. SINGLE_TOP reuses the target when it is already on
                                // top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                App.Logger.t(context, R.string.not_install_the_app);
                            }

                        }
                    }
                    break;

            }
        }
    };

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView tvLabel;
        LinearLayout llContentModule;
        ImageView ivAvatar;
        TextView tvTitle;
    }

    /**
     * Agrees to or declines the sender's request to join the notice's organization, using the org
     * id and sender id.
     */
    private void processFreshman(final int operate, final NoticeItem notice) {

        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                // The loading view shown here is hidden again in onPostExecute.
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Runs off the main thread. An operate value other than AGREE or DISAGREE makes no
                // server call.
                if (operate == AGREE)
                    OrganizationBiz.agreeFreshman(notice.getOrgId(), notice.getSenderId());
                else if (operate == DISAGREE)
                    OrganizationBiz.disagreeFreshman(notice.getOrgId(), notice.getSenderId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // List.remove(Object) drops the first element equal to this notice. The unread
                // counter is lowered and the event posted so other screens can refresh their
                // badge, and then the list is redrawn.
                baseModelList.remove(notice);
                PollHelper.getInstance().getNewMessageCount().reduceFreshmanCount();
                EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Hides the loading view shown in onPreExecute.
                super.onPostExecute(result);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }
        }.execute();
    }

    /**
     * Agrees to or declines an application to a group. getRelevancy supplies the group id, the
     * sender is the applicant, and declining also passes the org id.
     */
    private void processGroupApply(final int operate, final NoticeItem notice) {

        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Server call made off the main thread.
                if (operate == AGREE)
                    GroupBiz.agreeApplication(notice.getRelevancy(), notice.getSenderId());
                else if (operate == DISAGREE)
                    GroupBiz.disagreeApplication(notice.getRelevancy(), notice.getSenderId(), notice.getOrgId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Same cleanup as processFreshman, but it lowers the group-application counter.
                baseModelList.remove(notice);
                PollHelper.getInstance().getNewMessageCount().reduceGroupApplyMsgCount();
                EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Hides the loading view shown in onPreExecute.
                super.onPostExecute(result);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }
        }.execute();
    }

    /**
     * Accepts or declines a group invitation identified by the notice's own id. Accepting also
     * passes getRelevancy.
     */
    private void processGroupInvite(final int operate, final NoticeItem notice) {

        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Server call made off the main thread.
                if (operate == AGREE)
                    GroupBiz.agreeInvitation(notice.getId(), notice.getRelevancy());
                else if (operate == DISAGREE)
                    GroupBiz.disagreeInvitation(notice.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Same cleanup as the other handlers, but it lowers the group-invitation counter.
                baseModelList.remove(notice);
                PollHelper.getInstance().getNewMessageCount().reduceGroupInviteMsgCount();
                EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Hides the loading view shown in onPreExecute.
                super.onPostExecute(result);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }
        }.execute();
    }
}

/*
 * Binds a list of one-step-relation messages to chat-style rows. getItemViewType picks a row kind
 * from the sender, where the current user goes right and everyone else goes left, and from which
 * attachment the message carries. getView inflates or reuses the matching layout and caches its
 * ViewHolder on the row, then setTimeView and setBaseView fill the shared parts before a per-kind
 * fill method runs. Sizes computed once in the constructor (content width, image tile size, voice
 * width step) are reused by those fill methods. The click and long-click listeners are shared
 * fields that read their data back from view tags set during binding, so each tag key written
 * while binding must match the key its listener reads.
 */
package com.talnetec.immc.ui.message.osr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.TextUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.OneStepRelationMessageDao;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.model.PLCardApproval;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebAppActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ZYAdapter and reads its baseModelList and context fields; every element of baseModelList
 * is cast to OneStepRelationMessage, so the list must hold only that type.
 */
public class OneStepRelationMessageAdapter extends ZYAdapter {

    /**
     * Row kinds: left rows are messages from other users, right rows are from the current user.
     * The values need not be contiguous, but Android requires each to be below getViewTypeCount,
     * so the largest, 19, needs a count of at least 20.
     */
    private static final int TYPE_LEFT_COMMON = 0;
    private static final int TYPE_LEFT_IMAGE = 1;
    private static final int TYPE_LEFT_CARD = 2;
    private static final int TYPE_LEFT_APPROVAL_CARD = 3;
    private static final int TYPE_LEFT_VOICE = 4;
    private static final int TYPE_LEFT_FILE = 5;

    private static final int TYPE_RIGHT_COMMON = 6;
    private static final int TYPE_RIGHT_IMAGE = 7;
    private static final int TYPE_RIGHT_CARD = 8;
    private static final int TYPE_RIGHT_APPROVAL_CARD = 9;
    private static final int TYPE_RIGHT_VOICE = 16;
    private static final int TYPE_RIGHT_FILE = 17;

    private static final int TYPE_TIP_COMMON = 18;
    private static final int TYPE_TIP_APPROVAL = 19;

    /**
     * Widest a message bubble may be, in pixels: the screen width less the margins and avatar size
     * around it, set once in the constructor.
     */
    private int maxContentWidth;
    /**
     * Gap kept between the bubble and the far edge of the row; voice rows apply it as a right
     * margin on the left side and as a left margin on the right side.
     */
    private int contentStartOrEndMargin;

    /**
     * Both share the same square tile size; only the common one adds a left margin, so the first
     * image sits flush and later ones are spaced apart.
     */
    private LinearLayout.LayoutParams firstAttachImageLp;
    private LinearLayout.LayoutParams commonAttachImageLp;

    /**
     * Voice bubble width grows linearly with duration, starting at voiceViewMinWidth and adding
     * voiceViewWidthUnit pixels per unit of duration.
     */
    private int voiceViewMinWidth;
    private int voiceViewWidthUnit;

    public OneStepRelationMessageAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
        int screenWidth = App.getScreenWidth();

        contentStartOrEndMargin = context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_content_start_or_end_margin);

        int attachImageMargin = context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_attach_image_horizontal_margin);
        // Example: screen 1080, content margin 60, avatar start margin 30, avatar 120 and
        // avatar-content margin 30 give 1080 - 60 - 30 - 120 - 30 = 840.
        maxContentWidth = screenWidth - contentStartOrEndMargin - context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_avatar_start_margin) - context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_avatar_size) - context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_avatar_content_margin);

        // Three tiles and two gaps fill one row: with maxContentWidth 840 and a margin of 12, (840
        // - 24) / 3 = 272 pixels per side, and integer division drops any remainder.
        int attachImageSize = (maxContentWidth - 2 * attachImageMargin) / 3;
        firstAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp.setMargins(attachImageMargin, 0, 0, 0);

        voiceViewMinWidth = DensityUtil.dip2px(context, 80);
        // Splits the spare width into 60 steps, so a duration of 60 brings the bubble to
        // maxContentWidth less the division remainder. With 840 and a minimum of 240, each step is
        // 10 pixels.
        voiceViewWidthUnit = (maxContentWidth - voiceViewMinWidth) / 60;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type constant, 19, because ListView uses each type as an index
        // into its recycle bins.
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender id is compared with the current user's id: equal means a right-side row,
        // anything else means a left-side row.
        OneStepRelationMessage plMessage = (OneStepRelationMessage) baseModelList.get(position);
        //是否是左边的消息
        boolean isLeft = plMessage.getFromUid() == App.getCurrentUser().getId() ?
                false : true;

        // The checks run in a fixed priority, so a message with both files and pictures shows only
        // as a file row. Because && binds tighter than ||, this reads as a non-empty attachFiles
        // list or a non-null cloud file.
        if (plMessage.getAttachFiles() != null && plMessage.getAttachFiles().size() > 0 || plMessage.getCloudFile() != null)
            //消息为文件类型
            return isLeft ? TYPE_LEFT_FILE : TYPE_RIGHT_FILE;
        else if (plMessage.getAttachPictures() != null && plMessage.getAttachPictures().size() > 0)
            //消息为图片类型
            return isLeft ? TYPE_LEFT_IMAGE : TYPE_RIGHT_IMAGE;
        else if (plMessage.getAudio() != null)
            //消息为语音类型
            return isLeft ? TYPE_LEFT_VOICE : TYPE_RIGHT_VOICE;
        else if (plMessage.getApproval() != null)
            //消息为审批类型
            return isLeft ? TYPE_LEFT_APPROVAL_CARD : TYPE_RIGHT_APPROVAL_CARD;

        //普通类型
        return isLeft ? TYPE_LEFT_COMMON : TYPE_RIGHT_COMMON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder vh = null;
        // Only a fresh inflate creates a ViewHolder; a recycled convertView comes from the same
        // type bin, so its cached holder already matches the layout.
        if (convertView == null) {
            // Stays 0 if the type matches no case; every value getItemViewType returns has a case
            // below.
            int convertViewRes = 0;
            switch (viewType) {
                case TYPE_LEFT_COMMON:
                    convertViewRes = R.layout.pl_item_left_common;
                    break;
                case TYPE_LEFT_IMAGE:
                    convertViewRes = R.layout.pl_item_left_image;
                    break;
                case TYPE_LEFT_VOICE:
                    convertViewRes = R.layout.pl_item_left_voice;
                    break;
                case TYPE_LEFT_CARD:
                    convertViewRes = R.layout.pl_item_left_card;
                    break;
                case TYPE_LEFT_APPROVAL_CARD:
                    convertViewRes = R.layout.pl_item_left_card_approval;
                    break;
                case TYPE_RIGHT_COMMON:
                    convertViewRes = R.layout.pl_item_right_common;
                    break;
                case TYPE_RIGHT_IMAGE:
                    convertViewRes = R.layout.pl_item_right_image;
                    break;
                case TYPE_RIGHT_VOICE:
                    convertViewRes = R.layout.pl_item_right_voice;
                    break;
                case TYPE_RIGHT_CARD:
                    convertViewRes = R.layout.pl_item_right_card;
                    break;
                case TYPE_RIGHT_APPROVAL_CARD:
                    convertViewRes = R.layout.pl_item_right_card_approval;
                    break;
                case TYPE_LEFT_FILE:
                    convertViewRes = R.layout.pl_item_left_card_file;
                    break;
                case TYPE_RIGHT_FILE:
                    convertViewRes = R.layout.pl_item_right_card_file;
                    break;
                case TYPE_TIP_COMMON:
                    convertViewRes = R.layout.pl_item_tip_common;
                    break;
                case TYPE_TIP_APPROVAL:
                    convertViewRes = R.layout.pl_item_tip_approval;
                    break;
            }
            convertView = View.inflate(context, convertViewRes, null);
            vh = new ViewHolder(convertView);
            // The keyed tag leaves the row's plain tag free, and it must be read back with the
            // same key in the else branch.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);

        //取出当前消息
        OneStepRelationMessage msg = (OneStepRelationMessage) baseModelList.get(position);
        //给通用部分赋值
        setTimeView(vh, position);
        // setBaseView runs for every kind before the per-kind fill, and the voice, approval and
        // file fills then overwrite the content view's listeners and tags that it set.
        setBaseView(vh, msg);
        //再给不同类型的消息赋值
        switch (viewType) {
            // Plain text rows need nothing beyond setBaseView, which has already set their text.
            case TYPE_RIGHT_COMMON:
            case TYPE_LEFT_COMMON:
            case TYPE_TIP_COMMON:
                break;
            case TYPE_RIGHT_IMAGE:
            case TYPE_LEFT_IMAGE:
                fillItemTypeImage(vh, msg);
                break;
            case TYPE_LEFT_VOICE:
                fillItemTypeVoice(true, vh, msg);
                break;
            case TYPE_RIGHT_VOICE:
                fillItemTypeVoice(false, vh, msg);
                break;
            case TYPE_LEFT_APPROVAL_CARD:
                fillItemTypeApprovalCard(true, vh, msg);
                break;
            case TYPE_RIGHT_APPROVAL_CARD:
                fillItemTypeApprovalCard(false, vh, msg);
                break;
            case TYPE_LEFT_FILE:
            case TYPE_RIGHT_FILE:
                fillItemTypeFileCard(vh, msg);
                break;
            // Card and tip kinds get only the shared fields filled above.
            case TYPE_LEFT_CARD:
            case TYPE_RIGHT_CARD:
                break;
            case TYPE_TIP_APPROVAL:
                break;
        }

        return convertView;
    }

    /**
     * 填充消息的发送时间
     */
    private void setTimeView(ViewHolder vh, int position) {
        // Defaults to 0 when no earlier message is read, so those rows show their time whenever
        // mtime is at least 100.
        long lastPlMtime = 0;
        //获取当前消息的上一条消息的时间
        if (position - 1 > 0) {
            // Only positions 2 and above read the previous message; at positions 0 and 1 the
            // comparison is against 0.
            lastPlMtime = ((OneStepRelationMessage) baseModelList.get(position - 1)).getMtime();
        }
        //和当前消息作比较，判断是否需要显示时间
        OneStepRelationMessage msg = (OneStepRelationMessage) baseModelList.get(position);
        // The time header shows when this message is at least 100 mtime units after the previous
        // one. The text is set in both cases, so a recycled row never keeps a stale time.
        if (msg.getMtime() - lastPlMtime >= 100) {
            vh.tvTime.setVisibility(View.VISIBLE);
        } else
            vh.tvTime.setVisibility(View.GONE);
        //显示具体的时间
        vh.tvTime.setText(DatetimeUtil.convertDateTime(msg.getMtime()));
    }

    /**
     * 填充每个消息的共有的View
     */
    private void setBaseView(ViewHolder vh, OneStepRelationMessage msg) {
        //如果含有正文
        if (vh.content != null) {
            // tag10 carries the message for itemLongClick; every view bound to that listener sets
            // it first.
            vh.content.setTag(R.integer.tag10, msg);
            vh.content.setOnLongClickListener(itemLongClick);
            // content is not a TextView in every layout, so the message text is set only when it
            // is one.
            if (vh.content instanceof TextView) {
                WeiboContentUtil.setMessageContent(msg.getContent(), (TextView) vh.content);
            }
        }
        // ivAvatar is used without a null check, so every inflated layout must contain iv_avatar.
        LoadImageUtil.loadImage(
                context,
                msg.getFromFace(),
                R.drawable.default_avatar,
                R.drawable.default_avatar,
                vh.ivAvatar);
        // avatarOnClick reads the message back from tag1.
        vh.ivAvatar.setTag(R.integer.tag1, msg);
        vh.ivAvatar.setOnClickListener(avatarOnClick);

        // 部分布局中没有名字控件
        if (vh.tvName != null) vh.tvName.setText(msg.getFromUname());
        //如果有发送状态控件
        if (vh.statusView != null) {
            //获取消息的发送状态
            int sendStatus = msg.getSendStatus();
            // Per the branches below, sendStatus 0 is sent, 1 is failed and 2 is sending. Any
            // other non-zero value shows the status view and leaves its children as they were.
            if (sendStatus == 0) {
                //如果发送完成
                vh.statusView.setVisibility(View.GONE);
            } else {
                vh.statusView.setVisibility(View.VISIBLE);
                //如果正在发送
                if (sendStatus == 2) {
                    //仅显示发送中按钮
                    vh.pbSending.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setVisibility(View.GONE);
                } else if (sendStatus == 1) {
                    //如果发送失败
                    //仅显示发送失败按钮
                    vh.pbSending.setVisibility(View.GONE);
                    // Only failed rows show the retry icon and get its resend listener.
                    vh.ivSendNg.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setTag(msg);
                    vh.ivSendNg.setOnClickListener(sendNgIconClick);
                }
            }
            // The tag is rewritten in every state, so sendNgIconClick sees the row's current
            // message even on recycled rows.
            vh.ivSendNg.setTag(msg);
        }
    }

    /**
     * Reads the audio from tag1 and the message from tag2, both set in fillItemTypeVoice.
     */
    private View.OnClickListener voiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZYAudio voice = (ZYAudio) v.getTag(R.integer.tag1);
            final OneStepRelationMessage msg = (OneStepRelationMessage) v.getTag(R.integer.tag2);

            // ZYAudioPlayer manages playback of this audio and reports each status change back
            // through the callback.
            ZYAudioPlayer.getInstance().manageAudio(voice,
                    new ZYAudioPlayer.OnAudioStatusChangeListener() {
                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            // audioReadState 1 marks an unplayed message. Setting it to 0 and
                            // saving it through the DAO on the first PLAYING status clears the
                            // unread dot on the next redraw.
                            if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                                // 首次播放时标记为已读
                                if (msg.getAudioReadState() == 1) {
                                    msg.setAudioReadState(0);
                                    OneStepRelationMessageDao.getInstance().insertOrUpdateOneStepRelationMessage(msg);
                                }
                            }
                            // Redraws on every status change so fillItemTypeVoice can switch the
                            // icons between idle, loading and playing.
                            notifyDataSetChanged();
                        }
                    });
        }

    };

    /**
     * Expects msg.getAudio() to be non-null, which getItemViewType ensures for voice rows.
     */
    private void fillItemTypeVoice(boolean isLeft, ViewHolder vh, OneStepRelationMessage msg) {
        ZYAudio voice = msg.getAudio();

        int duration = voice.getDuration();

        // The duration is shown with a trailing double-quote mark, so 12 becomes 12".
        vh.tvVoiceDuration.setText(duration + "\"");

        // Each handled status leaves exactly one of the start icon, the loading spinner and the
        // playing animation visible; other statuses change nothing here.
        switch (voice.getStatus()) {
            case PLAYING:
                vh.ivVoiceStart.setVisibility(View.GONE);
                vh.ivVoiceLoading.hideFinishAnim();
                vh.ivVoicePlaying.show();
                break;
            case IDLE:
                vh.ivVoiceStart.setVisibility(View.VISIBLE);
                vh.ivVoiceLoading.hideFinishAnim();
                vh.ivVoicePlaying.hide();
                break;
            case LOADING:
                vh.ivVoiceStart.setVisibility(View.GONE);
                vh.ivVoiceLoading.showStartAnim();
                vh.ivVoicePlaying.hide();
                break;
            default:
                break;
        }

        // Example: minimum 240, unit 10 and duration 12 give 240 + 120 = 360 pixels.
        int width = voiceViewMinWidth + voiceViewWidthUnit * duration;

        if (isLeft) {
            // The unread dot appears only on other users' voice messages whose read state is not
            // 0.
            vh.voiceUnread.setVisibility(msg.getAudioReadState() != 0 ? View.VISIBLE : View.GONE);

            // Left voice content sits in a LinearLayout and right voice content in a
            // RelativeLayout, so each side needs its own LayoutParams type; right rows also pin to
            // the parent's right edge.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, contentStartOrEndMargin, 0);
            vh.content.setLayoutParams(lp);
        } else {
            vh.voiceUnread.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(contentStartOrEndMargin, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vh.content.setLayoutParams(lp);
        }

        // These keys must match what voiceClick reads (tag1, tag2) and what itemLongClick reads
        // (tag10).
        vh.content.setTag(R.integer.tag1, voice);
        vh.content.setTag(R.integer.tag2, msg);
        vh.content.setTag(R.integer.tag10, msg);
        vh.content.setOnClickListener(voiceClick);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    //审批类型的点击处理
    private View.OnClickListener approvalCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the plain, unkeyed tag, which holds the PLCardApproval set by
            // fillItemTypeApprovalCard.
            PLCardApproval plCardApproval = (PLCardApproval) v.getTag();
            String url = "";
            //如果是自己发起的审批
            if (plCardApproval.getApplyerId() == App.getCurrentUser().getId()) {
                // When the applicant's id matches the current user, the apply page opens; any
                // other viewer gets the approve page. Both append the approval id to the root URL.
                url = AppConfig.WORKFLOW_APPLY_ROOT_URL + plCardApproval.getId();
            } else {
                //如果是需要自己审批
                url = AppConfig.WORKFLOW_APPROVE_ROOT_URL + plCardApproval.getId();
            }
            // WebAppActivity receives the URL and uses the template name as its title.
            Intent intent = new Intent(context, WebAppActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", plCardApproval.getTemplateName());
            context.startActivity(intent);
        }
    };

    /**
     * 填充审批消息
     */
    private void fillItemTypeApprovalCard(boolean isLeft, ViewHolder vh, OneStepRelationMessage msg) {
        // Left rows, which come from other users, are labelled apply; right rows are labelled
        // approve.
        vh.tvApprovalCardType.setText(isLeft ? R.string.apply : R.string.approve);

        PLCardApproval approvalCard = msg.getApproval();
        vh.tvApprovalCardTitle.setText(approvalCard.getDisplayTemplateName());

        CharSequence contnet = approvalCard.getDisplayFormContent();
        vh.tvApprovalCardContent.setText(contnet);

        // The plain tag holds the approval for approvalCardClick, while tag10 still holds the
        // message for the long-click menu.
        vh.content.setTag(approvalCard);
        vh.content.setTag(R.integer.tag10, msg);
        vh.content.setOnClickListener(approvalCardClick);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    private View.OnClickListener attachFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is either an AttachFile or a CloudNode, as set by fillItemTypeFileCard; any
            // other object is ignored.
            Object fileObj = v.getTag();
            if (fileObj instanceof AttachFile) {
                AttachFile file = (AttachFile) fileObj;
                CommonOperation.openAttachFile(context, file);
            } else if (fileObj instanceof CloudNode) {
                CloudNode file = (CloudNode) fileObj;
                // Cloud files are opened with the adapter's loading view passed along.
                CommonOperation.openCloudFile(context, getSimpleLoadingView(), file);
            }

        }
    };

    /**
     * 填充文件消息
     */
    private void fillItemTypeFileCard(ViewHolder vh, OneStepRelationMessage msg) {
        // Only the first attached file is shown. A cloud file is used only when there are no
        // attached files, which matches the file test in getItemViewType.
        if (msg.getAttachFiles() != null && msg.getAttachFiles().size() > 0) {
            AttachFile file = (AttachFile) msg.getAttachFiles().get(0);
            vh.tvFileName.setText(file.getName());
            vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
            vh.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));
            vh.content.setTag(file);
        } else if (msg.getCloudFile() != null) {
            CloudNode file = msg.getCloudFile();
            vh.tvFileName.setText(file.getName());
            vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
            vh.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));
            vh.content.setTag(file);
        }
        // Open and long-click share the content view: the plain tag holds the file and tag10 holds
        // the message.
        vh.content.setTag(R.integer.tag10, msg);
        vh.content.setOnClickListener(attachFileClick);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    // 消息长按回调
    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Every view given this listener sets tag10 to its message before the listener is
            // attached.
            OneStepRelationMessage msg = (OneStepRelationMessage) v.getTag(R.integer.tag10);
            // Returning true for a message still sending consumes the long press without showing a
            // menu.
            int sendStatus = msg.getSendStatus();
            //如果消息正在发送，则禁用长按事件
            if (sendStatus == 2) return true;

            String[] array;
            //如果长按消息是发送失败的消息，则提供删除按钮
            if (sendStatus == 1) {
                // Failed messages offer only delete.
                array = new String[]{
                        context.getString(R.string.delete)
                };
            } else {
                //对于已发送成功的消息，根据消息类型提供不同的选项
                if (msg.getAudio() == null &&
                        (msg.getAttachPictures() == null || msg.getAttachPictures().size() <= 0) &&
                        msg.getCloudFile() == null &&
                        msg.getApproval() == null) {
                    // Copy is offered only when the message has no audio, pictures, cloud file or
                    // approval, so only text-like messages get it.
                    array = new String[]{
                            context.getString(R.string.delete),
                            context.getString(R.string.transpond),
                            context.getString(R.string.copy)
                    };
                } else {
                    array = new String[]{
                            context.getString(R.string.delete),
                            context.getString(R.string.transpond)
                    };
                }
            }
            // The order matters: showOSRMMessageLongDialog maps index 0 to delete, 1 to forward
            // and 2 to copy, so every array starts with delete and puts forward second.
            showOSRMMessageLongDialog(msg, array);

            return true;
        }
    };

    // 头像点击事件完成查看他人主页
    private View.OnClickListener avatarOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the message set under tag1 by setBaseView and opens the sender's profile by
            // fromUid.
            OneStepRelationMessage msg = (OneStepRelationMessage) v.getTag(R.integer.tag1);
            CommonOperation.showUserInfo(msg.getFromUid(), context);
        }
    };

    /**
     * Resending is delegated to the hosting list activity; in any other context the click does
     * nothing.
     */
    private View.OnClickListener sendNgIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 重发消息
            if (context instanceof OneStepRelationMessageListActivity) {
                ((OneStepRelationMessageListActivity) context).resend((OneStepRelationMessage) v.getTag()); // 数据放存在tag中
            }
        }
    };

    /**
     * Opens the image browser at the tapped index and passes the whole list. The cast needs the
     * picture list to be an ArrayList at runtime.
     */
    private View.OnClickListener attachPicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            intent.putExtra("index", (Integer) v.getTag(R.integer.tag1));
            intent.putExtra("pics", (ArrayList) v.getTag(R.integer.tag2));
            context.startActivity(intent);
        }
    };

    /**
     * 填充消息中的图片
     */
    private void fillItemTypeImage(ViewHolder vh, OneStepRelationMessage msg) {
        // Recycled rows still hold the previous message's images, so the container is emptied
        // before new ones are added.
        vh.llImageContainer.removeAllViews();

        List<AttachPic> picList = msg.getAttachPictures();
        // Adds one ImageView per picture. For example, three pictures give three tiles: the first
        // sits flush and the next two are offset by the margin.
        for (int i = 0; i < picList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);
            imageView.setTag(R.integer.tag10, msg);
            imageView.setTag(R.integer.tag1, i);
            imageView.setTag(R.integer.tag2, picList);

            // Only sent messages open the browser or the menu. Listeners are cleared otherwise, so
            // a pending or failed message ignores taps on its images.
            if (msg.getSendStatus() == 0) {
                imageView.setOnClickListener(attachPicClick);
                imageView.setOnLongClickListener(itemLongClick);
            } else {
                imageView.setOnClickListener(null);
                imageView.setOnLongClickListener(null);
            }

            if (i == 0)
                imageView.setLayoutParams(firstAttachImageLp);
            else
                imageView.setLayoutParams(commonAttachImageLp);
            vh.llImageContainer.addView(imageView);

            // The same placeholder is shown while loading and on error.
            LoadImageUtil.loadImage(
                    context,
                    picList.get(i).getThumbUrl(),
                    R.drawable.default_attach_image, // 加载中图片
                    R.drawable.default_attach_image, // 发生错误图片
                    imageView
            );
        }
    }

    /**
     * findViewById returns null for ids missing from the inflated layout, so which fields are set
     * depends on the row kind; setBaseView null-checks only content, tvName and statusView.
     */
    private class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvTime;
        private TextView tvName;
        private View statusView;
        private ProgressBar pbSending;
        private ImageView ivSendNg;
        private LinearLayout llImageContainer;

        // 用于 浏览转发类型
        private TextView tvCardTitle;
        private TextView tvCardMessage;
        private ImageView ivCardIcon;

        // 用于审批类型
        private TextView tvApprovalCardType;
        private TextView tvApprovalCardTitle;
        private TextView tvApprovalCardContent;

        // 用于语音类型
        private TextView tvVoiceDuration;
        private View voiceUnread;
        private ImageView ivVoiceStart;
        private RotatableImageView ivVoiceLoading;
        private AudioPlayingImageView ivVoicePlaying;

        // 用于文件类型
        private TextView tvFileName;
        private TextView tvFileSize;
        private ImageView ivFileTypeIcon;

        /**
         * The bubble view that receives the row's click and long-click listeners.
         */
        private View content;

        /**
         * Looks up every id regardless of kind, since one holder class serves all the layouts.
         */
        public ViewHolder(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            statusView = convertView.findViewById(R.id.fl_pl_msg_status_view); // 发送状态
            pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            ivSendNg = (ImageView) convertView.findViewById(R.id.iv_send_failuer);
            llImageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);

            tvCardTitle = (TextView) convertView.findViewById(R.id.tv_card_title);
            tvCardMessage = (TextView) convertView.findViewById(R.id.tv_card_message);
            ivCardIcon = (ImageView) convertView.findViewById(R.id.iv_card_icon);

            tvApprovalCardType = (TextView) convertView.findViewById(R.id.tv_approval_card_type);
            tvApprovalCardTitle = (TextView) convertView.findViewById(R.id.tv_approval_card_title);
            tvApprovalCardContent = (TextView) convertView.findViewById(R.id.tv_approval_card_form_content);

            tvVoiceDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
            voiceUnread = convertView.findViewById(R.id.no_read_icon);
            ivVoiceStart = (ImageView) convertView.findViewById(R.id.iv_start_play);
            ivVoiceLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
            ivVoicePlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);

            tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
            ivFileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type_icon);

            content = convertView.findViewById(R.id.content);
        }
    }

    private void showOSRMMessageLongDialog(final OneStepRelationMessage msg, String[] array) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // i is the position in the array built by itemLongClick.
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 1: {
                        // 转发消息
                        Intent intent = new Intent(context, CreateMessageActivity.class);
                        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 62);
                        // The message itself is passed to the create screen under the
                        // one_step_relation key, along with the action code above.
                        intent.putExtra("one_step_relation", msg);
                        context.startActivity(intent);
                    }
                    break;
                    case 0: {
                        // 删除消息
                        PromptOkCancel confirm_delete_plMessage = new PromptOkCancel(context) {
                            @Override
                            protected void onOk() {
                                // 删除消息
                                deletePlMessage(msg);
                            }
                        };
                        confirm_delete_plMessage.show(R.string.prompt, R.string.confirm_delete_this_weibo);
                    }
                    break;
                    // Only reachable when the three-item array was shown, which is for text-like
                    // messages.
                    case 2: {
                        //复制消息
                        TextUtil.copy(msg.getContent(), context);
                    }
                    break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        // Touching outside dismisses the menu without choosing an item.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 删除消息
     */
    private void deletePlMessage(final OneStepRelationMessage msg) {
        // The DAO delete runs in doExecute, and the list entry is removed only in
        // onExecuteSucceeded, so a failed delete leaves the row in place.
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                OneStepRelationMessageDao.getInstance().deleteOneOneStepRelationMessage(msg.getMessageId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Removes the first element equal to msg, then redraws the list.
                baseModelList.remove(msg);
                notifyDataSetChanged();
            }
        }.execute();
    }
}

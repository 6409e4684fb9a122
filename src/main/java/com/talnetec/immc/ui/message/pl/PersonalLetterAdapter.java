/*
 * Adapter that renders one conversation's PersonalLetter list as chat bubbles. It sorts each
 * letter into one of 19 row types by withdraw flag, letter type, sending side and attached
 * payload. getView inflates a layout per row type and caches a ViewHolder in the row's tag. It
 * then runs setTimeView, setBaseView and one type-specific fill method. The fill methods store
 * models in view tags, and shared click and long-click listeners read them back. Long-click offers
 * delete, forward, copy and withdraw; delete and withdraw run in BizDataAsyncTask and end with
 * notifyDataSetChanged. setPlMessage must be called before any type-1 letter is laid out.
 */
package com.talnetec.immc.ui.message.pl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LightAppCard;
import com.talnetec.immc.model.PLCardApproval;
import com.talnetec.immc.model.PLCardNotificationApproval;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.RepairAppCard;
import com.talnetec.immc.model.SharedSource;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WebAppActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人消息Adapter
 */
public class PersonalLetterAdapter extends ZYAdapter {

    /**
     * 左侧普通消息
     */
    private static final int TYPE_LEFT_COMMON = 0;
    /**
     * 左侧图片消息
     */
    private static final int TYPE_LEFT_IMAGE = 1;
    /**
     * 左侧卡片消息
     */
    private static final int TYPE_LEFT_CARD = 2;
    /**
     * 左侧审批卡片消息
     */
    private static final int TYPE_LEFT_APPROVAL_CARD = 3;
    /**
     * 左侧语音消息
     */
    private static final int TYPE_LEFT_VOICE = 4;
    /**
     * 左侧文件卡片消息
     */
    private static final int TYPE_LEFT_FILE = 5;
    /**
     * 左侧轻应用卡片
     */
    private static final int TYPE_LEFT_LIGHT_APP_CARD = 6;
    /**
     * 右侧普通消息
     */
    private static final int TYPE_RIGHT_COMMON = 7;
    /**
     * 右侧图片消息
     */
    private static final int TYPE_RIGHT_IMAGE = 8;
    /**
     * 右侧卡片消息
     */
    private static final int TYPE_RIGHT_CARD = 9;
    /**
     * 右侧审批卡片消息
     */
    private static final int TYPE_RIGHT_APPROVAL_CARD = 10;
    /**
     * 右侧语音消息
     */
    private static final int TYPE_RIGHT_VOICE = 11;
    /**
     * 右侧文件卡片消息
     */
    private static final int TYPE_RIGHT_FILE = 12;
    /**
     * 右侧轻应用卡片
     */
    private static final int TYPE_RIGHT_LIGHT_APP_CARD = 13;
    /**
     * 提示普通消息
     */
    private static final int TYPE_TIP_COMMON = 14;
    /**
     * 需要审批的提示消息
     */
    private static final int TYPE_TIP_APPROVAL = 15;
    /**
     * 报修卡片
     */
    private static final int TYPE_MIDDLE_REPAIR_CARD = 16;
    /**
     * 左侧供求的卡片样式
     */
    private static final int TYPE_LEFT_SHARED_SOURCE_CARD = 17;
    /**
     * 右侧供求的卡片样式
     */
    public static final int TYPE_RIGHT_SHARED_SOURCE_CARD = 18;

    /**
     * Horizontal gap between a bubble and the screen edge opposite the avatar. Voice rows reuse it
     * as the margin of their resized content.
     */
    private int contentStartOrEndMargin;// 内容距离边线的距离
    private int maxContentWidth;// 最大内容宽度
    /**
     * A single instance shared by every first image of every image row. Mutating it would resize
     * all of those images at once.
     */
    private LinearLayout.LayoutParams firstAttachImageLp;// 每一行的第一个附件图片所需的LayoutParams
    private LinearLayout.LayoutParams commonAttachImageLp;// 每一行的其他附件图片所需的LayoutParams
    /**
     * Voice bubble width for a zero-second clip; the constructor sets it to 80dp in pixels.
     */
    private int voiceViewMinWidth;// 语音对话框最小时的宽度
    /**
     * Extra width per second of audio, so that a 60-second clip reaches about maxContentWidth.
     */
    private int voiceViewWidthUnit;// 每秒语音对话框所需额外宽度

    /**
     * The conversation being shown. getItemViewType reads its type to choose the side of type-1
     * letters, so it must be set before the list lays out such rows.
     */
    private PLMessage plMessage;


    /**
     * Derives all pixel sizes once from the screen width and dimension resources, so getView only
     * reuses them.
     */
    public PersonalLetterAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
        int screenWidth = App.getScreenWidth();
        contentStartOrEndMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_item_content_start_or_end_margin);
        int attachImageMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_item_attach_image_horizontal_margin);
        // 计算可能的最大内容宽度
        maxContentWidth = screenWidth - contentStartOrEndMargin
                        - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_start_margin) 
                        - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_size) 
                        - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_content_margin);
        // Fits three square images plus two gaps into the content width. Example: maxContentWidth
        // 720 and margin 12 give (720 - 24) / 3 = 232, and 232 * 3 + 12 * 2 = 720.
        int attachImageSize = (maxContentWidth - attachImageMargin * 2) / 3;
        // The first image gets no left margin; the others get attachImageMargin on the left, which
        // yields the two gaps counted above.
        firstAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp.setMargins(attachImageMargin, 0, 0, 0);
        
        // Converted to pixels so it can be mixed with the other pixel sizes below.
        voiceViewMinWidth = DensityUtil.dip2px(context, 80);
        // Integer division spreads the remaining width over 60 seconds. Example: 720 px content
        // and a 240 px minimum give (720 - 240) / 60 = 8 px per second.
        voiceViewWidthUnit = (maxContentWidth - voiceViewMinWidth) / 60;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie in 0 to getViewTypeCount() - 1.
        // The constants run from 0 to 18, hence 19.
        return 19;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are chosen in priority order: withdrawn letters first, then non-type-1 tips, then
        // repair cards, then side, then payload.
        PersonalLetter pl = (PersonalLetter) baseModelList.get(position);
        
        // A withdrawn letter shows as a plain tip whatever it carried. This lets withdrawMessage
        // change a row's look just by setting the flag and refreshing.
        if (pl.isWithdraw()) {// 被撤回的消息
            return TYPE_TIP_COMMON;
        }
        
        int plType = pl.getType();
        // Any letter type other than 1 is a centered tip. It uses the approval tip layout only
        // when it carries a notification approval.
        if (plType != 1) {
             if (pl.getNotificationApproval() != null) {// 审批后的系统消息
                 return TYPE_TIP_APPROVAL;
             }

             return TYPE_TIP_COMMON;
        }
        // 报修卡片消息
        if (pl.getRepairAppCard() != null) {
            // Repair cards have a single centered layout, so they skip the left/right decision.
            return TYPE_MIDDLE_REPAIR_CARD;
        }

        // 对话类型为3时, terminal为2的消息在右侧显示
        boolean isLeft;
        // In a type-3 conversation the side follows the terminal field (2 means right). In other
        // conversations it follows whether the current user sent the letter. plMessage must be
        // non-null here.
        if (plMessage.getType() == 3) {
            if (pl.getTerminal() == 2) {
                isLeft = false;
            } else {
                isLeft = true;
            }
        } else {
            // 左边 右边 的判断依据: 是否是当前用户发的消息
            if (pl.getFromUid() == App.getCurrentUser().getId()) {
                isLeft = false;
            } else {
                isLeft = true;
            }
        }

        // Both sides test payloads in the same order: files (attached or cloud), images, audio,
        // approval, light app, shared source, then plain text. Example: a letter with both
        // pictures and a cloud file becomes a file row.
        if (isLeft) {
            // 文件消息
            if ((pl.getAttachFiles() != null && pl.getAttachFiles().size() > 0) || pl.getCloudFile() != null) {
                return TYPE_LEFT_FILE;
                // 图片消息
            } else if (pl.getAttachPictures() != null && pl.getAttachPictures().size() > 0) {
                return TYPE_LEFT_IMAGE;
                // 语音
            } else if (pl.getAudio() != null) {
                return TYPE_LEFT_VOICE;
                // 审批卡片消息
            } else if (pl.getApproval() != null) {
                return TYPE_LEFT_APPROVAL_CARD;
                // 轻应用消息
            } else if (pl.getLightAppCard() != null) {
                return TYPE_LEFT_LIGHT_APP_CARD;
                // 供求卡片消息
            } else if (pl.getSharedSource() != null) {
                return TYPE_LEFT_SHARED_SOURCE_CARD;
                // 其他类型消息
            } else {
                return TYPE_LEFT_COMMON;
            }
        } else {
            // 文件消息
            if ((pl.getAttachFiles() != null && pl.getAttachFiles().size() > 0) || pl.getCloudFile() != null) {
                return TYPE_RIGHT_FILE;
                // 图片消息
            } else if (pl.getAttachPictures() != null && pl.getAttachPictures().size() > 0) {
                return TYPE_RIGHT_IMAGE;
                // 语音
            } else if (pl.getAudio() != null) {
                return TYPE_RIGHT_VOICE;
                // 审批卡片消息
            } else if (pl.getApproval() != null) {
                return TYPE_RIGHT_APPROVAL_CARD;
                // 轻应用消息
            } else if (pl.getLightAppCard() != null) {
                return TYPE_RIGHT_LIGHT_APP_CARD;
                // 供求卡片消息
            } else if (pl.getSharedSource() != null) {
                return TYPE_RIGHT_SHARED_SOURCE_CARD;
                // 其他类型消息
            } else {
                return TYPE_RIGHT_COMMON;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed before inflating, so a recycled convertView always matches the
        // layout this row needs. ListView passes back only views of the same type.
        int viewType = getItemViewType(position);

        ViewHolder vh;
        // A new row picks its layout by type. The ViewHolder stays on the view under a dedicated
        // string-id key, so the R.integer tag keys set later on child views cannot overwrite it.
        if (convertView == null) {
            int convertViewRes = 0;
            switch (viewType) {
                case TYPE_LEFT_COMMON:
                    convertViewRes = R.layout.pl_item_left_common;
                    break;
                case TYPE_LEFT_IMAGE:
                    convertViewRes = R.layout.pl_item_left_image;
                    break;
                case TYPE_LEFT_CARD:
                    convertViewRes = R.layout.pl_item_left_card;
                    break;
                case TYPE_LEFT_VOICE:
                    convertViewRes = R.layout.pl_item_left_voice;
                    break;
                case TYPE_LEFT_APPROVAL_CARD:
                    convertViewRes = R.layout.pl_item_left_card_approval;
                    break;
                case TYPE_LEFT_FILE:
                    convertViewRes = R.layout.pl_item_left_card_file;
                    break;
                case TYPE_LEFT_SHARED_SOURCE_CARD:
                    convertViewRes = R.layout.pl_item_left_card_share_source;
                    break;
                case TYPE_LEFT_LIGHT_APP_CARD:
                    convertViewRes = R.layout.pl_item_left_light_app_card;
                    break;
                case TYPE_RIGHT_COMMON:
                    convertViewRes = R.layout.pl_item_right_common;
                    break;
                case TYPE_RIGHT_IMAGE:
                    convertViewRes = R.layout.pl_item_right_image;
                    break;
                case TYPE_RIGHT_CARD:
                    convertViewRes = R.layout.pl_item_right_card;
                    break;
                case TYPE_RIGHT_VOICE:
                    convertViewRes = R.layout.pl_item_right_voice;
                    break;
                case TYPE_RIGHT_APPROVAL_CARD:
                    convertViewRes = R.layout.pl_item_right_card_approval;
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
                case TYPE_MIDDLE_REPAIR_CARD:
                    convertViewRes = R.layout.pl_item_card_repair;
                    break;
                case TYPE_RIGHT_SHARED_SOURCE_CARD:
                    convertViewRes = R.layout.pl_item_right_card_share_source;
                    break;
                case TYPE_RIGHT_LIGHT_APP_CARD:
                    convertViewRes = R.layout.pl_item_right_light_app_card;
                    break;
            }
            // Inflated with no parent. Layout params of the root come from the ListView when it
            // adds the row.
            convertView = View.inflate(context, convertViewRes, null);
            vh = new ViewHolder(convertView);
            // findViewById runs only at inflation; recycled rows reuse the holder's cached
            // references.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            // Recycled rows still show the previous letter's data. Each fill step below must
            // therefore set or reset every view it touches.
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        // Fetched again after inflation because the holder is shared across letters.
        PersonalLetter pl = (PersonalLetter) baseModelList.get(position);
        
        // Order matters: setBaseView sets the text, tags and long-click common to all rows. The
        // type switch below runs afterwards and may overwrite them, for example the tip approval
        // text and the voice tags.
        setTimeView(vh, position);// 设置时间显示
        setBaseView(vh, pl, viewType);// 设置共同的视图样式

        // The three common row types have no case here; setBaseView has already filled their text.
        switch (viewType) {
            case TYPE_LEFT_APPROVAL_CARD:
                fillItemTypeApprovalCard(true, vh, pl);
                break;
            case TYPE_LEFT_VOICE:
                fillItemTypeVoice(true, vh, pl);
                break;
            case TYPE_LEFT_FILE:
                fillItemTypeFileCard(vh, pl);
                break;
            case TYPE_LEFT_LIGHT_APP_CARD:
                fillItemTypeLightAppCard(true, vh, pl);
                break;
            case TYPE_LEFT_IMAGE:
                fillItemTypeImage(vh, pl);
                break;
            case TYPE_RIGHT_APPROVAL_CARD:
                fillItemTypeApprovalCard(false, vh, pl);
                break;
            case TYPE_RIGHT_VOICE:
                fillItemTypeVoice(false, vh, pl);
                break;
            case TYPE_RIGHT_FILE:
                fillItemTypeFileCard(vh, pl);
                break;
            case TYPE_RIGHT_IMAGE:
                fillItemTypeImage(vh, pl);
                break;
            case TYPE_RIGHT_LIGHT_APP_CARD:
                fillItemTypeLightAppCard(false, vh, pl);
                break;
            case TYPE_TIP_APPROVAL:
                fillItemTypeTipApproval(vh, pl);
                break;
            case TYPE_MIDDLE_REPAIR_CARD:
                fillItemTypeRepairCard(vh, pl);
                break;
            case TYPE_LEFT_SHARED_SOURCE_CARD:
                fillItemTypeShareSourceCard(vh, pl);
                break;
            case TYPE_RIGHT_SHARED_SOURCE_CARD:
                fillItemTypeShareSourceCard(vh, pl);
                break;
        }

        return convertView;
    }

    private void setTimeView(ViewHolder vh, int position) {
        // The first row compares with 0, so it shows its time whenever its mtime is at least 100.
        long lastPlMtime = 0L;
        if (position - 1 >= 0) {
            lastPlMtime = ((PersonalLetter)baseModelList.get(position - 1)).getMtime();
        }
        PersonalLetter pl = (PersonalLetter) baseModelList.get(position);
        // 与前一条记录时间相近则不显示本条记录的显示时间
        if (pl.getMtime() - lastPlMtime >= 100) {
            // The time is shown only when this letter is at least 100 mtime units after the
            // previous one. Example: previous 5000, current 5050 gives a difference of 50, so the
            // time is hidden.
            vh.tvTime.setVisibility(View.VISIBLE);
        } else {
            vh.tvTime.setVisibility(View.GONE);
        }
        // The text is set even when hidden, so the recycled view always holds this letter's time.
        vh.tvTime.setText(DatetimeUtil.convertDateTime(pl.getMtime()));
    }
    
    /**
     * Fills the parts shared by most layouts. Each view is null-checked because the holder finds
     * only the ids present in the inflated layout.
     */
    private void setBaseView(ViewHolder vh, PersonalLetter pl, int viewType) {
        // 内容的长按事件
        if (vh .content != null) {
            // tag10 is the key itemLongClick reads the letter from. Every fill method that
            // replaces the long-click listener also resets this tag.
            vh.content.setTag(R.integer.tag10, pl);
            vh.content.setOnLongClickListener(itemLongClick);

            // Only layouts whose content view is a TextView get text here. Left and right common
            // bubbles pass a link color suited to their background; other layouts use the
            // utility's default.
            if (vh.content instanceof TextView) {
                if (viewType == TYPE_LEFT_COMMON) {
                    WeiboContentUtil.setMessageContent(pl.getContent(), ((TextView)(vh.content)),
                            context.getResources().getColor(R.color.pl_msg_left_url_text));
                } else if (viewType == TYPE_RIGHT_COMMON) {
                    WeiboContentUtil.setMessageContent(pl.getContent(), ((TextView) (vh.content)),
                            context.getResources().getColor(R.color.white));
                } else {
                    WeiboContentUtil.setMessageContent(pl.getContent(), ((TextView)(vh.content)));
                }
            }
        }

        int plType = pl.getType();

        // Type-2 and type-3 letters stop here, so avatar, name and send status stay as the layout
        // or the recycled row left them.
        if (plType == 2
                || plType == 3) {
            return;
        }
        // The default avatar drawable is passed for both placeholder and failure. The letter is
        // tagged under tag1 for avatarOnClick.
        if (vh.ivAvatar != null) {
            LoadImageUtil.loadImage(context, pl.getFromFace(),
                    R.drawable.default_avatar,
                    R.drawable.default_avatar,
                    vh.ivAvatar);
            vh.ivAvatar.setTag(R.integer.tag1, pl);
            vh.ivAvatar.setOnClickListener(avatarOnClick);
        }

        if (vh.tvName != null) {
            vh.tvName.setText(pl.getFromUname());
        }
        // sendStatus 0 means sent, 2 sending and 1 failed. Any other value makes the container
        // visible and leaves both children as the recycled row had them.
        if (vh.statusView != null) {
            int sendStatus = pl.getSendStatus();
            if (sendStatus == 0) {// 发送成功
                vh.statusView.setVisibility(View.GONE);
            } else {
                // Only the failure icon gets a click handler, which resends the letter read from
                // the icon's default tag.
                vh.statusView.setVisibility(View.VISIBLE);
                if (sendStatus == 2) {// 发送中
                    vh.pbSending.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setVisibility(View.GONE);
                } else if (sendStatus == 1) {// 发送失败
                    vh.pbSending.setVisibility(View.GONE);
                    vh.ivSendNg.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setTag(pl);
                    vh.ivSendNg.setOnClickListener(sendNgIconClick);
                }
            }
            vh.ivSendNg.setTag(pl);
        }
    }

    /**
     * The tip text is built from the notification approval and the sender name. It replaces the
     * text setBaseView wrote, and the letter goes in the default tag for approvalTipClick.
     */
    private void fillItemTypeTipApproval(ViewHolder vh, PersonalLetter pl) {
        ((TextView) vh.content).setText(
                pl.getNotificationApproval()
                        .genDisplayOnPersonalLetterListContent(context, pl.getFromUname()));
        vh.content.setTag(pl);
        vh.content.setOnClickListener(approvalTipClick);
    }

    /**
     * Sizes the bubble by clip length and shows the icon matching the clip's current player
     * status.
     */
    private void fillItemTypeVoice(boolean isLeft, ViewHolder vh, PersonalLetter pl) {
        // 根据录音时间改变布局的宽度以及显示语音的时间
        ZYAudio voice = pl.getAudio();
        // The duration is shown in whole units followed by a double quote, as in 12".
        int audioDuration = voice.getDuration();
        vh.tvVoiceDuration.setText(audioDuration + "\"");

        // IDLE shows the start icon, LOADING the rotating loader and PLAYING the playing
        // animation. Each case hides the other two so recycled rows don't keep a stale state.
        switch (voice.getStatus()) {
            // 空闲
            case IDLE:
                vh.ivVoiceStart.setVisibility(View.VISIBLE);
                vh.ivVoiceLoading.hideFinishAnim();
                vh.ivVoicePlaying.hide();
                break;
            // 加载中
            case LOADING:
                vh.ivVoiceStart.setVisibility(View.GONE);
                vh.ivVoiceLoading.showStartAnim();
                vh.ivVoicePlaying.hide();
                break;
            // 在播放
            case PLAYING:
                vh.ivVoiceStart.setVisibility(View.GONE);
                vh.ivVoiceLoading.hideFinishAnim();
                vh.ivVoicePlaying.show();
                break;
        }

        // Example: 240 px minimum and 8 px per second give 240 + 10 * 8 = 320 px for a 10-second
        // clip.
        int voiceContentWidth = voiceViewMinWidth + audioDuration * voiceViewWidthUnit;

        // Left bubbles show the unread dot unless the read state is 0. Their content sits in a
        // LinearLayout, so LinearLayout params are used, with the margin on the right.
        if (isLeft) {
            vh.voiceUnread.setVisibility(pl.getAudioReadState() == 0
                    ? View.GONE : View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(voiceContentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, contentStartOrEndMargin, 0);
            vh.content.setLayoutParams(lp);
        } else {
            vh.voiceUnread.setVisibility(View.GONE);
            // Right bubbles live in a RelativeLayout and align to the parent's right. The params
            // class must match the content's parent in each layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(voiceContentWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(contentStartOrEndMargin, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vh.content.setLayoutParams(lp);
        }

        // voiceClick reads the audio from tag1 and the letter from tag2; tag10 and the long-click
        // are set again for the menu.
        vh.content.setTag(R.integer.tag1, voice);
        vh.content.setTag(R.integer.tag2, pl);
        vh.content.setTag(R.integer.tag10, pl);
        vh.content.setOnClickListener(voiceClick);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    /**
     * The left side is labelled with the apply string and the right side with the approve string.
     */
    private void fillItemTypeApprovalCard(boolean isLeft, ViewHolder vh, PersonalLetter pl) {
        vh.tvApprovalCardType.setText(isLeft ? R.string.apply : R.string.approve);// 申请单或审批单
        PLCardApproval approvalCard = pl.getApproval();
        vh.tvApprovalCardTitle.setText(approvalCard.getDisplayTemplateName());// 单据标题
        vh.tvApprovalCardContent.setText(approvalCard.getDisplayFormContent());// 表单内容
        // The approval card goes in the default tag for approvalCardClick; the letter goes under
        // tag10 for the long-click menu.
        vh.content.setTag(approvalCard);
        vh.content.setTag(R.integer.tag10, pl);
        vh.content.setOnClickListener(approvalCardClick);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    /**
     * The body text comes from the letter's content, not from the shared source.
     */
    private void fillItemTypeShareSourceCard(ViewHolder vh, PersonalLetter pl) {
        String content = pl.getContent();
        SharedSource sharedSource = pl.getSharedSource();
        // Source type 11 is labelled demand and 10 supply. Any other value leaves the label from
        // the recycled row.
        int relType = sharedSource.getSourceType();
        if (relType == 11) {
            vh.tvShareSourceCardType.setText(R.string.demand_info);// 需求
        }
        if (relType == 10) {
            vh.tvShareSourceCardType.setText(R.string.supply_info);// 供应
        }
        vh.tvShareSourceCardFromContent.setText(content);
        vh.content.setTag(sharedSource);
        vh.content.setTag(R.integer.tag10, pl);
        vh.content.setOnClickListener(supplyDemandCardClick);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    /**
     * Fills a light-app card whose title background, detail color and bubble background all come
     * from the card model.
     */
    private void fillItemTypeLightAppCard(boolean isLeft, ViewHolder vh, PersonalLetter pl) {
        LightAppCard card = pl.getLightAppCard();

        vh.tvLightAppCardTitle.setText(card.getTitle());
        vh.tvLightAppCardTitle.setBackgroundResource(card.getCardTitleBgRes());
        vh.tvLightAppCardMessage.setText(card.getMessage());
        vh.tvShowDetail.setTextColor(context.getResources().getColor(card.getShowDetailTextColorRes()));

        vh.content.setTag(card);
        vh.content.setTag(R.integer.tag10, pl);
        vh.content.setOnClickListener(lightAppCardClick);
        vh.content.setOnLongClickListener(itemLongClick);

        // A null form or extra string hides its line, so cards without them take no space. An
        // empty string still shows the line.
        if (card.getFormItemString() == null) {
            vh.tvLightAppCardFormContent.setVisibility(View.GONE);
        } else {
            vh.tvLightAppCardFormContent.setVisibility(View.VISIBLE);
            vh.tvLightAppCardFormContent.setText(card.getFormItemString());
        }
        if (card.getExtraItemString() == null) {
            vh.tvLightAppCardExtraContent.setVisibility(View.GONE);
        } else {
            vh.tvLightAppCardExtraContent.setVisibility(View.VISIBLE);
            vh.tvLightAppCardExtraContent.setText(card.getExtraItemString());
        }

        // Padding is saved first because setBackgroundResource can replace it with the drawable's
        // own padding; it is restored right after.
        int pL = vh.content.getPaddingLeft();
        int pT = vh.content.getPaddingTop();
        int pR = vh.content.getPaddingRight();
        int pB = vh.content.getPaddingBottom();
        vh.content.setBackgroundResource(card.getCardBgRes(isLeft));
        vh.content.setPadding(pL, pT, pR, pB);// 设置背景后恢复原有的内边距
    }

    /**
     * Each optional part of the repair card is hidden when absent, so recycled rows don't show
     * another card's data.
     */
    private void fillItemTypeRepairCard(ViewHolder vh, PersonalLetter pl) {
        RepairAppCard personalLetterLightAppCard = pl.getRepairAppCard();
        vh.tvRepairCardTitle.setText(personalLetterLightAppCard.getTitle());// 卡片消息标题

        // 卡片消息时间
        long ctime = personalLetterLightAppCard.getCtime();
        // A ctime of 0 means no time, so the time line is hidden.
        if (ctime != 0) {
            vh.tvRepairCardCtime.setVisibility(View.VISIBLE);
            vh.tvRepairCardCtime.setText(DatetimeUtil.toTimeString(ctime, "MM-dd HH:mm"));
        } else {
            vh.tvRepairCardCtime.setVisibility(View.GONE);
        }

        // 卡片消息内容
        String content = personalLetterLightAppCard.getContent();
        // StringUtil.isEmpty hides the content line for empty content, not only for a missing one.
        if (!StringUtil.isEmpty(content)) {
            vh.tvRepairCardContent.setVisibility(View.VISIBLE);
            vh.tvRepairCardContent.setText(content);
        } else {
            vh.tvRepairCardContent.setVisibility(View.GONE);
        }

        // 卡片消息交易详情
        if (personalLetterLightAppCard.getPersonalLetterLightAppItemList().size() != 0) {
            // The detail line appears only when the card has at least one item. Its text comes
            // from the card's own detail string.
            vh.tvRepairCardDetail.setVisibility(View.VISIBLE);
            vh.tvRepairCardDetail.setText(personalLetterLightAppCard.getTransactinDetailDisplayString());
        } else {
            vh.tvRepairCardDetail.setVisibility(View.GONE);
        }

        // Only the show-detail strip is clickable on repair cards; it carries the card for
        // repairCardClick.
        vh.llRepairCardShowDetail.setTag(personalLetterLightAppCard);
        vh.llRepairCardShowDetail.setOnClickListener(repairCardClick);// 查看详情
    }

    /**
     * Shows the first attached file if the list has one, otherwise the cloud file. The matching
     * object goes in the default tag so attachFileClick can tell the two kinds apart.
     */
    private void fillItemTypeFileCard(ViewHolder vh, PersonalLetter pl) {
        // Only element 0 is shown even when several files are attached.
        if (pl.getAttachFiles() != null && pl.getAttachFiles().size() > 0) {// 包含附件列表消息
            AttachFile file = pl.getAttachFiles().get(0);
            vh.tvFileName.setText(file.getName());// 文件名
            vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));// 文件大小
            vh.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));// 文件类型图标
            vh.content.setTag(file);
        } else if (pl.getCloudFile() != null){// 云盘文件消息
            CloudNode file = pl.getCloudFile();
            vh.tvFileName.setText(file.getName());
            vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
            vh.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));
            vh.content.setTag(file);
        }
        // The click is set for both branches; the object in the default tag decides what opening
        // does.
        vh.content.setOnClickListener(attachFileClick);
        vh.content.setTag(R.integer.tag10, pl);
        vh.content.setOnLongClickListener(itemLongClick);
    }

    /**
     * Builds one square ImageView per picture at run time, since the count varies per letter.
     */
    private void fillItemTypeImage(ViewHolder vh, PersonalLetter pl) {
        // Recycled rows still hold the previous letter's images, so they are removed before new
        // ones are added.
        vh.llImageContainer.removeAllViews();// 清空原先数据
        List<AttachPic> picList = pl.getAttachPictures();// 获取图片消息的所有图片信息
        // Each image stores its index under tag1 and the whole list under tag2. attachPicClick
        // casts that list to ArrayList, so getAttachPictures must return an ArrayList.
        for (int i = 0; i < picList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);
            imageView.setTag(R.integer.tag10, pl);
            imageView.setTag(R.integer.tag1, i);
            imageView.setTag(R.integer.tag2, picList);
            // Until the letter is sent (status 0), the images have no click or long-click. Both
            // listeners are cleared explicitly.
            if (pl.getSendStatus() == 0) {// 发送成功后才可点击
                imageView.setOnClickListener(attachPicClick);
                imageView.setOnLongClickListener(itemLongClick);
            } else {
                imageView.setOnClickListener(null);
                imageView.setOnLongClickListener(null);
            }
            // Only the first image uses the params without a left margin.
            if (i == 0) {
                imageView.setLayoutParams(firstAttachImageLp);
            } else {
                imageView.setLayoutParams(commonAttachImageLp);
            }
            vh.llImageContainer.addView(imageView);// 动态添加图片
            LoadImageUtil.loadImage(context, picList.get(i).getThumbUrl(),
                    R.drawable.default_attach_image,
                    R.drawable.default_attach_image,
                    imageView);
        }
    }

    /**
     * Caches every child view used by any of the row layouts. A view missing from the inflated
     * layout stays null, and callers check for null where a layout may lack it.
     */
    private class ViewHolder {
        private ImageView ivAvatar;

        private TextView tvTime;
        private TextView tvName;

        // 发送状态相关视图
        private View statusView;
        private ProgressBar pbSending;
        private ImageView ivSendNg;

        private LinearLayout llImageContainer;
        private TextView tvCardTitle;
        private TextView tvCardMessage;
        private ImageView ivCardIcon;
        private TextView tvApprovalCardType;
        private TextView tvApprovalCardTitle;
        private TextView tvApprovalCardContent;
        private TextView tvVoiceDuration;
        private View voiceUnread;
        private ImageView ivVoiceStart;
        private RotatableImageView ivVoiceLoading;
        private AudioPlayingImageView ivVoicePlaying;

        private TextView tvFileName;
        private TextView tvFileSize;
        private ImageView ivFileTypeIcon;
        private TextView tvRepairCardTitle;
        private TextView tvRepairCardCtime;
        private TextView tvRepairCardContent;
        private TextView tvRepairCardDetail;
        private LinearLayout llRepairCardShowDetail;

        private TextView tvLightAppCardTitle;
        private TextView tvLightAppCardMessage;
        private TextView tvLightAppCardFormContent;
        private TextView tvLightAppCardExtraContent;
        private TextView tvLightAppCardCtime;
        private TextView tvShowDetail;

        private TextView tvShareSourceCardType;
        private TextView tvShareSourceCardFromContent;

        private View content;


        /**
         * All lookups run once per inflated row. findViewById returns null for ids this layout
         * does not contain.
         */
        public ViewHolder(View convertView) {
            ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);

            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // 发送状态相关视图
            statusView = convertView.findViewById(R.id.fl_pl_msg_status_view);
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

            tvRepairCardTitle = (TextView) convertView.findViewById(R.id.tv_repair_card_title);
            tvRepairCardCtime = (TextView) convertView.findViewById(R.id.tv_repair_card_ctime);
            tvRepairCardContent = (TextView) convertView.findViewById(R.id.tv_repair_card_content);
            tvRepairCardDetail = (TextView) convertView.findViewById(R.id.tv_repair_card_detail);
            llRepairCardShowDetail = (LinearLayout) convertView.findViewById(R.id.ll_repair_card_show_detail);

            tvLightAppCardTitle = (TextView) convertView.findViewById(R.id.tv_light_app_card_title);
            tvLightAppCardMessage = (TextView) convertView.findViewById(R.id.tv_light_app_card_message);
            tvLightAppCardFormContent = (TextView) convertView.findViewById(R.id.tv_light_app_card_form_content);
            tvLightAppCardExtraContent = (TextView) convertView.findViewById(R.id.tv_light_app_card_extra_content);
            tvShowDetail = (TextView) convertView.findViewById(R.id.tv_show_detail);

            tvShareSourceCardType = (TextView) convertView.findViewById(R.id.tv_share_source_card_type);
            tvShareSourceCardFromContent = (TextView) convertView.findViewById(R.id.tv_share_source_card_form_content);

            content = convertView.findViewById(R.id.content);
        }
    }

    /**
     * Reads the letter stored under tag1 by setBaseView and opens the sender's profile by uid.
     */
    private View.OnClickListener avatarOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonalLetter pl = (PersonalLetter) v.getTag(R.integer.tag1);
            CommonOperation.showUserInfo(pl.getFromUid(), context);
        }
    };
    
    /**
     * Resending is delegated to the hosting activity. In any other context a tap on the failure
     * icon does nothing.
     */
    private View.OnClickListener sendNgIconClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (context instanceof PersonalLetterListActivity) {
                ((PersonalLetterListActivity)context).resend((PersonalLetter) v.getTag());
            }
        }
    };

    /**
     * Hands the clip to the shared ZYAudioPlayer singleton. The listener marks the letter as read
     * once playback starts.
     */
    private View.OnClickListener voiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ZYAudio voice = (ZYAudio) v.getTag(R.integer.tag1);
            final PersonalLetter pl = (PersonalLetter) v.getTag(R.integer.tag2);
            // The manager decides from the clip's state whether to start or stop. The listener
            // receives every status change.
            ZYAudioPlayer.getInstance().manageAudio(voice,
                    new ZYAudioPlayer.OnAudioStatusChangeListener() {
                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            // Only the PLAYING transition of a letter whose read state is 1 writes
                            // to the database, so replays cost no write.
                            if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                                // 开始播放未读语音时标记为已读
                                if (pl.getAudioReadState() == 1) {
                                    pl.setAudioReadState(0);
                                    PLMsgDao.getInstance().insertOrUpdatePersonlLetter(pl);
                                }
                            }
                            // Runs on every status change so the row redraws its start, loading or
                            // playing icon from the clip's new status.
                            notifyDataSetChanged();
                        }
                    });
        }
    };

    /**
     * Opens the approval in WebAppActivity, with the template name as title.
     */
    private View.OnClickListener approvalCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PLCardApproval plCardApproval = (PLCardApproval) v.getTag();

            String url;
            // If the current user is the applicant, the apply URL is used. Otherwise the approve
            // URL is used, each followed by the card id. Example: applicant id equal to the user's
            // id gives WORKFLOW_APPLY_ROOT_URL + id.
            if (plCardApproval.getApplyerId() == App.getCurrentUser().getId()) {// 申请单，不需要审批
                url = AppConfig.WORKFLOW_APPLY_ROOT_URL + plCardApproval.getId();
            } else {
                url = AppConfig.WORKFLOW_APPROVE_ROOT_URL + plCardApproval.getId();
            }

            Intent i = new Intent(context, WebAppActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", plCardApproval.getTemplateName());
            context.startActivity(i);
        }
    };

    /**
     * Opens SupplyDemandDetailActivity with the source id as "id" and a "from" value derived from
     * the source type.
     */
    private View.OnClickListener supplyDemandCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedSource sharedSource = (SharedSource) v.getTag();
            int relevancy = sharedSource.getSourceId();
            int relType = sharedSource.getSourceType();
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("id", relevancy);
            intent.setClass(context, SupplyDemandDetailActivity.class);
            // Type 11 maps to DEMAND and 10 to SUPPLY. For any other type the bundle has no "from"
            // key.
            if (relType == 11) {
                b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
            } else if (relType == 10) {
                b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
            }
            intent.putExtras(b);
            context.startActivity(intent);
        }
    };

    /**
     * Only cards with openType 0 open anything; they load the target URL in WebAppActivity. Other
     * open types ignore the tap.
     */
    private View.OnClickListener lightAppCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LightAppCard card = (LightAppCard) v.getTag();

            if (card.getOpenType() == 0) {
                Intent i = new Intent(context, WebAppActivity.class);
                i.putExtra("url", card.getTargetUrl());
                context.startActivity(i);
            }
        }
    };

    /**
     * The card's relevancy is passed as the URL of a plain WebActivity, with the card title as the
     * page title.
     */
    private View.OnClickListener repairCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RepairAppCard personalLetterLightAppCard = (RepairAppCard) v.getTag();
            Intent i = new Intent(context, WebActivity.class);
            i.putExtra("url", personalLetterLightAppCard.getRelevancy());
            i.putExtra("title", personalLetterLightAppCard.getTitle());
            context.startActivity(i);
        }
    };

    /**
     * Dispatches on the runtime class of the default tag, as set by fillItemTypeFileCard. A tag of
     * any other class does nothing.
     */
    private View.OnClickListener attachFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cloud files get the adapter's loading view, so opening them can show progress;
            // attached files are opened directly.
            Object file = v.getTag();
            if (file instanceof AttachFile) {
                CommonOperation.openAttachFile(context, (AttachFile)file);
            } else if (file instanceof CloudNode) {
                CommonOperation.openCloudFile(context, getSimpleLoadingView(), (CloudNode)file);
            }
        }
    };

    /**
     * Opens the image browser at the tapped picture, with the full list so the user can page
     * through it.
     */
    private View.OnClickListener attachPicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, ImageBrowserActivity.class);
            // The Integer cast yields an int extra under "index"; the list goes under "pics".
            i.putExtra("index", (Integer) v.getTag(R.integer.tag1));
            i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(R.integer.tag2));
            context.startActivity(i);
        }
    };

    /**
     * Same URL choice as approvalCardClick, but it uses the notification's approvalId and reads
     * the letter from the default tag.
     */
    private View.OnClickListener approvalTipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonalLetter pl = (PersonalLetter) v.getTag();
            PLCardNotificationApproval notificationApproval = pl.getNotificationApproval();

            String url;
            // The applicant check compares the notification's applyer id with the current user's
            // id.
            if (notificationApproval.getApplyerId() == App.getCurrentUser().getId()) {// 申请单，不需要审批
                url = AppConfig.WORKFLOW_APPLY_ROOT_URL + notificationApproval.getApprovalId();
            } else {
                url = AppConfig.WORKFLOW_APPROVE_ROOT_URL + notificationApproval.getApprovalId();
            }

            Intent i = new Intent(context, WebAppActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", notificationApproval.getTemplateName());
            context.startActivity(i);
        }
    };

    /**
     * Builds the action list for the long-pressed letter and shows it. It always returns true so
     * the long press never also fires a click.
     */
    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Every long-clickable view carries the letter under tag10; fill methods set it again
            // wherever they set this listener.
            final PersonalLetter pl = (PersonalLetter) v.getTag(R.integer.tag10);
            int plType = pl.getType();
            // 卡片消息类型和审批卡片消息类型 暂不支持长按事件
            if (plType == 2
                    || plType == 3 || pl.isWithdraw()) {
                // Type-2 and type-3 letters and withdrawn letters consume the press without a
                // menu.
                return true;
            }

            int sendStatus = pl.getSendStatus();
            // Letters still sending get no menu.
            if (sendStatus == 2) {// 发送中，不显示对话框
                // do nothing
            } else {
                // array包含的字段： 删除  转发 复制  撤回
                String[] array;
                // 未发送成功的消息，只能删除
                if (sendStatus == 1) {
                    // A failed letter (status 1) can only be deleted.
                    array = new String[] {
                            context.getString(R.string.delete),
                    };
                } else {
                    if ((pl.getAudio() != null)
                            || (pl.getAttachPictures() != null && pl.getAttachPictures().size() > 0)
                            || pl.getCloudFile() != null || pl.getApproval() != null
                            || pl.getLightAppCard() != null
                            || pl.getRepairAppCard() != null) {// 语音/图片/文件/审批/轻应用/报修
                        // Letters with audio, pictures, a cloud file or a card can be deleted and
                        // forwarded but not copied. Other letters also get copy, which copies
                        // their text content.
                        array = new String[] {
                                context.getString(R.string.delete),
                                context.getString(R.string.transpond)};
                    } else {
                        array = new String[] {
                                context.getString(R.string.delete),
                                context.getString(R.string.transpond),
                                context.getString(R.string.copy)};
                    }

                    // 如果是本人自己的发送消息，则添加撤回功能, 轻应用不允许撤回
                    if (pl.getFromUid() == App.getCurrentUser().getId()
                            && pl.getLightAppCard() == null) {
                        // The array is grown by one to append withdraw for the sender's own
                        // letters, except light-app cards. Example: an own sent text letter ends
                        // with delete, forward, copy and withdraw.
                        int arrayLength = array.length;
                        array = Arrays.copyOf(array, arrayLength + 1);
                        array[arrayLength] = context.getString(R.string.withdraw);
                    }
                }

                showPlMessageLongDialog(pl, array);
            }
            // Reached for sending letters too, so the press is consumed even when no menu opens.
            return true;
        }
    };

    /**
     * Shows the labels as a list dialog and maps the chosen label back to its action.
     */
    private void showPlMessageLongDialog(final PersonalLetter pl, final String[] array) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action is found by comparing the chosen label with the localized strings.
                // The four labels must therefore stay distinct in every language.
                String str = array[which];
                if (str.equals(context.getString(R.string.delete))) {
                    // Deleting needs confirmation; deletePlMessage runs only from onOk.
                    new PromptOkCancel(context) {
                        @Override
                        protected void onOk() {
                            deletePlMessage(pl);
                        }
                    }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
                } else if (str.equals(context.getString(R.string.transpond))) {
                    // Forwarding hands the whole letter to CreateMessageActivity under the
                    // "personal_letter" extra, with action code 61.
                    Intent i = new Intent(context, CreateMessageActivity.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 61);
                    i.putExtra("personal_letter", pl);
                    context.startActivity(i);
                } else if (str.equals(context.getString(R.string.copy))) {
                    TextUtil.copy(pl.getContent(), context);
                } else if (str.equals(context.getString(R.string.withdraw))) {
                    withdrawMessage(pl);
                }
            }
        });
        // A tap outside closes the dialog without any action.
        AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Deletes the letter from the local store by message id. The row is dropped from the list only
     * after the task reports success.
     */
    private void deletePlMessage(final PersonalLetter pl) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Only the local database is touched here; no server call is made.
                PLMsgDao.getInstance().deleteOnePersonalLetter(pl.getMessageId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The letter is removed by object lookup in the adapter's list, then the list is
                // redrawn.
                baseModelList.remove(pl);
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Withdraws on the server, then marks the letter withdrawn locally and refreshes the
     * conversation summary if needed. On refresh, getItemViewType turns the row into a plain tip.
     */
    private void withdrawMessage(final PersonalLetter pl) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Runs first, so the local flag and group updates happen only if this call returns
                // without throwing.
                PersonalLetterBiz.withdrawMessage(pl.getMessageId());

                PLMsgGroupDao plGroupDao = PLMsgGroupDao.getInstance();
                PLMsgDao plDao = PLMsgDao.getInstance();
                // The flag is set on the same object the list holds, so the row changes on the
                // next redraw even without reloading.
                pl.setWithdraw(true);
                plDao.insertOrUpdatePersonlLetter(pl);
                // A conversation summary may be absent locally; then only the letter itself is
                // updated.
                PLMessage plGroup = plGroupDao.getPlMsgByGroupId(pl.getListId());
                if (plGroup != null) {
                    // 撤回的是最新一条消息时，同步更新对话组
                    PersonalLetter latestPl = plDao.getLatestPersonalLetterByGroupId(pl.getListId());
                    // The summary's last message is replaced only when the withdrawn letter is the
                    // newest in its group, compared with equals. Example: withdrawing an older
                    // letter leaves the summary as is.
                    if (latestPl != null && latestPl.equals(pl)) {
                        plGroup.setLastMessage(pl);
                        plGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

                        // Posts the updated group on the default EventBus so other subscribers can
                        // refresh their copy.
                        EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plGroup));
                    }
                }

                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Redraws so the withdrawn row switches to the tip layout.
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Must be called before any type-1 letter is shown, because getItemViewType reads this
     * conversation's type to pick sides.
     */
    public void setPlMessage(PLMessage plMessage) {
        this.plMessage = plMessage;
    }
}

/*
 * Shows a meeting's chat messages in a ListView, picking one of seven row layouts for each message
 * and filling the row through a ViewHolder cached on it. getView asks getItemViewType for the
 * layout, then inflates a new row or reuses one. It always runs setTimeView and setBaseView, then
 * a type-specific fill method for images, a file card or material cards. Messages of type 1 get
 * left or middle layouts with the meeting's logo and name, so setMeeting must be called before
 * rows render. Other messages get right-side layouts with the sender's avatar. Taps open the
 * sender's profile, a resend, an attached file, the image browser or a web page.
 */
package com.talnetec.immc.ui.message.meeting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.MeetingMessageCard;
import com.talnetec.immc.model.MeetingMessageMaterial;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;

import java.util.ArrayList;
import java.util.List;

public class MeetingMessageAdapter extends ZYAdapter {

    /**
     * View type ids must stay within 0..6 to match getViewTypeCount, because ListView uses them as
     * indexes into its recycle bins.
     */
    private static final int TYPE_LEFT_COMMON = 2;
    private static final int TYPE_LEFT_IMAGE = 3;
    private static final int TYPE_LEFT_FILE = 4;
    private static final int TYPE_MIDDLE_MATERIAL_SINGLE = 5;
    private static final int TYPE_MIDDLE_MATERIAL_MUTIPLE = 6;

    private static final int TYPE_RIGHT_COMMON = 0;
    private static final int TYPE_RIGHT_IMAGE = 1;

    private Meeting meeting;

    /**
     * Width left for message content once the item's end margin and the avatar's margin, width and
     * gap are taken off the screen width; it sets the thumbnail size.
     */
    private int maxContentWidth;
    private int contentStartOrEndMargin;
    /**
     * Every thumbnail ImageView shares one of these two objects. The first image in a row gets no
     * margin and each later one gets the attach-image margin on its left.
     */
    private LinearLayout.LayoutParams firstAttachImageLp;
    private LinearLayout.LayoutParams commonAttachImageLp;

    private View.OnClickListener avatarOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setBaseView stores the row's message under tag1. Only type 0 messages open the
            // maker's profile.
            MeetingMessage sm = (MeetingMessage) v.getTag(R.integer.tag1);
            if (sm.getType() == 0) {
                CommonOperation.showUserInfo(sm.getMaker(), context);
            }
        }
    };

    private View.OnClickListener sendNgIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resending goes through the hosting activity, so in any other context the tap does
            // nothing. The failed message comes from the plain tag set in setBaseView.
            if (context instanceof MeetingMessageActivity1) {
                ((MeetingMessageActivity1) context).resend((MeetingMessage) v.getTag());
            }
        }
    };

    //附件文件点击
    private View.OnClickListener attachFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the first attached file, set by fillItemTypeFileCard.
            AttachFile attachFile = (AttachFile) v.getTag();
            CommonOperation.openAttachFile(context, attachFile);
        }
    };

    //附件图片点击
    private View.OnClickListener attachPicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // tag1 holds the tapped image's index and tag2 the message's whole picture list, both
            // set in fillItemTypeImage. The cast needs that list to be an ArrayList so it can go
            // into the intent.
            Intent i = new Intent(context, ImageBrowserActivity.class);
            i.putExtra("index", (Integer) v.getTag(R.integer.tag1));
            i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(R.integer.tag2));
            context.startActivity(i);
        }
    };

    @SuppressWarnings("deprecation")
    public MeetingMessageAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);

        int screenWidth = App.getScreenWidth();

        @SuppressWarnings("deprecation")
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.pl_item_content_start_or_end_margin);
        contentStartOrEndMargin = paddingRight;

        int attachImageMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_item_attach_image_horizontal_margin);

        // Worked example: a 1080 px screen with end margin 30, avatar margin 24, avatar size 120
        // and gap 18 leaves 1080 - 30 - 24 - 120 - 18 = 888 px.
        maxContentWidth = screenWidth
                - paddingRight // item的右边距
                - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_start_margin) // 头像的左边距
                - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_size) // 头像的宽度
                - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_content_margin); // 头像与内容的水平距离

        // Three thumbnails with two gaps fill one content row. With 888 px and a 12 px margin,
        // each side is (888 - 24) / 3 = 288 px, and the integer division drops any remainder.
        int attachImageSize = (maxContentWidth - 2 * attachImageMargin) / 3;

        firstAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        // Only the left margin is set, so gaps fall between images and never before the first.
        commonAttachImageLp.setMargins(attachImageMargin, 0, 0, 0);
    }

    @Override
    public int getViewTypeCount() {
        // One layout per TYPE_ constant from 0 to 6. ListView needs every value returned by
        // getItemViewType to be below this count.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        MeetingMessage mm = (MeetingMessage) baseModelList.get(position);
        int i;
        // Type 1 messages go on the left or in the middle. Checks run in order: the first card's
        // kind, then attached files, then pictures, and plain text last.
        if (mm.getType() == 1) {
            List<MeetingMessageCard> cards = mm.getCards();
            if (cards != null && cards.size() != 0) {
                // Only the first card decides the layout. msgType 1 is plain text, and msgType 5
                // with materialType 1 or 2 is a single or multiple material card. Example: msgType
                // 5 with materialType 3 returns nothing here and falls through to the attachment
                // checks.
                int msgType = cards.get(0).getMsgType();
                if (msgType == 1) {
                    return TYPE_LEFT_COMMON;
                } else if (msgType == 5) {
                    int materialType = cards.get(0).getMaterialType();
                    if (materialType == 1) { //单条图文
                        return TYPE_MIDDLE_MATERIAL_SINGLE;
                    } else if (materialType == 2) { //多条图文
                        return TYPE_MIDDLE_MATERIAL_MUTIPLE;
                    }
                }
            }

            // A message with both files and pictures gets the file card, since files are checked
            // first.
            if (mm.getAttachFiles() != null && mm.getAttachFiles().size() > 0) {
                return TYPE_LEFT_FILE;
            } else if (mm.getAttachPics() != null && mm.getAttachPics().size() > 0) {
                return TYPE_LEFT_IMAGE;
            }

            i = TYPE_LEFT_COMMON;
        } else {
            // Every other message type is drawn on the right, as an image row when it has
            // pictures.
            if (mm.getAttachPics() != null && mm.getAttachPics().size() > 0) {
                i = TYPE_RIGHT_IMAGE;
            } else {
                i = TYPE_RIGHT_COMMON;
            }
        }
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks the layout to inflate. ListView only hands back a convertView of the same
        // type, so a reused row already has the matching layout.
        int viewType = getItemViewType(position);

        ViewHolder vh;
        if (convertView == null) {
            // 如果convertView为空，说明子节点无法复用，则需要重新inflate
            int convertViewRes = 0;
            switch (viewType) {
                case TYPE_LEFT_COMMON:
                    convertViewRes = R.layout.pl_item_left_common;
                    break;
                case TYPE_RIGHT_COMMON:
                    convertViewRes = R.layout.pl_item_right_common;
                    break;
                case TYPE_LEFT_IMAGE:
                    convertViewRes = R.layout.pl_item_left_image;
                    break;
                case TYPE_RIGHT_IMAGE:
                    convertViewRes = R.layout.pl_item_right_image;
                    break;
                case TYPE_LEFT_FILE:
                    convertViewRes = R.layout.pl_item_left_card_file;
                    break;
                case TYPE_MIDDLE_MATERIAL_SINGLE:
                    convertViewRes = R.layout.pl_item_middle_material_single_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_MUTIPLE:
                    convertViewRes = R.layout.pl_item_middle_material_mutiple_card;
                    break;
            }
            // convertViewRes is always set here, because every value getItemViewType returns has a
            // case above.
            convertView = View.inflate(context, convertViewRes, null);
            // 获取一个新的VewHolder
            vh = new ViewHolder(convertView);
            // 讲ViewHolder设置给convertView
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            // 如果convertView不为空，说明子节点可以复用，则只需要获取这个子View就可以了，因为在ViewHolder中已经记录了view内的组件
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        MeetingMessage mm = (MeetingMessage) baseModelList.get(position);

        // These two calls run for every row type. The plain text types need nothing more, so they
        // have no case in the switch below.
        setTimeView(vh, position);
        setBaseView(vh, mm);

        switch (viewType) {
            // 渲染左边的图片
            case TYPE_LEFT_IMAGE:
                // 渲染消息内容显示的view
                fillItemTypeImage(vh, mm);
                break;
            case TYPE_RIGHT_IMAGE:
                // 渲染消息内容显示的view
                fillItemTypeImage(vh, mm);
                break;
            case TYPE_LEFT_FILE:
                // 渲染消息内容显示的view
                fillItemTypeFileCard(vh, mm);
                break;
            case TYPE_MIDDLE_MATERIAL_SINGLE:
                fillItemTypeMaterialSingleCard(vh, mm);
                break;
            case TYPE_MIDDLE_MATERIAL_MUTIPLE:
                fillItemTypeMaterialMultipleCard(vh, mm);
                break;
        }

        return convertView;
    }

    /**
     * Shows the timestamp only when this message is at least 100 makeDate units after the previous
     * one. The first row compares against 0, so its time shows whenever its makeDate is 100 or
     * more. Example: previous 5000 and current 5050 differ by 50, so the time is hidden. The text
     * is set even when hidden.
     */
    private void setTimeView(ViewHolder vh, int position) {
        // 设置时间
        long lastPlMtime = 0;
        if (position > 0) {
            lastPlMtime = ((MeetingMessage) baseModelList.get(position - 1)).getMakeDate();
        }

        MeetingMessage mm = (MeetingMessage) baseModelList.get(position);

        if (mm.getMakeDate() - lastPlMtime < 100) { // 与上一条间隔小于100时不显示
            vh.tvTime.setVisibility(View.GONE);
        } else {
            vh.tvTime.setVisibility(View.VISIBLE);
        }

        vh.tvTime.setText(DatetimeUtil.convertDateTime(mm.getMakeDate()));
    }

    /**
     * Fills the parts that all layouts share. A holder field is null when the inflated layout
     * lacks that view, hence the null checks.
     */
    private void setBaseView(ViewHolder vh, MeetingMessage mm) {
        // 设置文本内容
        if (vh.content != null) {
            if (vh.content instanceof TextView) {
                WeiboContentUtil.setMessageContent(mm.getContent(), (TextView) vh.content);
            }
        }
        if (vh.ivAvatar != null) {
            // 设置头像
            if (mm.getType() == 1) {
                LoadImageUtil.loadImage(context, meeting.getLogo(), R.drawable.default_serving_logo, R.drawable.default_serving_logo, vh.ivAvatar);
            } else {
                LoadImageUtil.loadImage(context, mm.getMakerFace(), R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
                vh.ivAvatar.setTag(R.integer.tag1, mm);
                vh.ivAvatar.setOnClickListener(avatarOnClick);
            }
        }

        if (vh.tvName != null) {
            //会议名称
            vh.tvName.setText(meeting.getName());
        }

        // 设置发送状态视图
        if (vh.statusView != null) {
            // sendStatus 0 hides the status area, 2 shows the progress spinner, and 1 shows the
            // failure icon, which resends on tap. pbSending and ivSendNg are expected whenever
            // statusView exists.
            int sendStatus = mm.getSendStatus();
            if (sendStatus == 0) {
                vh.statusView.setVisibility(View.GONE);
            } else {
                vh.statusView.setVisibility(View.VISIBLE);
                if (sendStatus == 2) {
                    // 正在发送时的视图
                    vh.pbSending.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setVisibility(View.GONE);
                } else if (sendStatus == 1) {
                    // 发送失败时的视图
                    vh.pbSending.setVisibility(View.GONE);
                    vh.ivSendNg.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setTag(mm);
                    vh.ivSendNg.setOnClickListener(sendNgIconClick);
                }
            }

            // Set for every status, so a reused row's icon always refers to the message now shown.
            vh.ivSendNg.setTag(mm);
        }
    }

    private View.OnClickListener onClickReadAllArticle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the material id set by the card fill methods. It is unboxed to an int,
            // appended to the material URL and sent to WebActivity together with need_sso set to
            // true.
            int materialId = (int) v.getTag();

            //查看全文
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", AppConfig.MEETING_MATERIAL_URL + materialId);
            intent.putExtra("need_sso", true);
            context.startActivity(intent);
        }
    };


    private void fillItemTypeMaterialSingleCard(ViewHolder vh, MeetingMessage mm) {

        // Shows the first material of the first card. getItemViewType only picks this layout when
        // cards is non-empty, and the card must hold at least one material.
        MeetingMessageMaterial singleSmm = mm.getCards().get(0).getMaterials().get(0);

        LoadImageUtil.loadImage(context, singleSmm.getCoverUrl(),
                R.drawable.sm_card_hightlight_default_image,
                R.drawable.sm_card_hightlight_default_image,
                vh.ivMaterialSingleHighlight);
        vh.tvMaterialSingleHighlight.setText(singleSmm.getTitle());

        vh.llCardMaterialSingle.setTag(singleSmm.getId());
        vh.llCardMaterialSingle.setOnClickListener(onClickReadAllArticle);
    }

    private void fillItemTypeMaterialMultipleCard(ViewHolder vh, MeetingMessage mm) {

        // The header shows the first material, and each later material gets its own row in the
        // content LinearLayout below it.
        MeetingMessageMaterial singleSmm = mm.getCards().get(0).getMaterials().get(0);

        LoadImageUtil.loadImage(context, singleSmm.getCoverUrl(),
                R.drawable.sm_card_hightlight_default_image,
                R.drawable.sm_card_hightlight_default_image,
                vh.ivMaterialMutipleHighlight);
        vh.tvMaterialMutipleHighlight.setText(singleSmm.getTitle());

        vh.flCardMaterialMutipleHeader.setTag(singleSmm.getId());
        vh.flCardMaterialMutipleHeader.setOnClickListener(onClickReadAllArticle);

        // A reused row still holds the rows of its previous message, so every child after the
        // header at index 0 is removed first. Example: 5 children gives removeViews(1, 4), which
        // leaves only the header.
        List<MeetingMessageMaterial> materials = mm.getCards().get(0).getMaterials();
        // 首次inflate后，R.id.content这个View根据类型强转应该是一个LinearLayout
        if (((LinearLayout) vh.content).getChildCount() >= 2) {
            ((LinearLayout) vh.content).removeViews(1, ((LinearLayout) vh.content).getChildCount() - 1);
        }
        // Starts at 1 because material 0 is already in the header. Example: 4 materials add 3
        // rows, each 65.5 dp tall converted to pixels.
        for (int i = 1; i < materials.size(); i++) {
            MeetingMessageMaterial material = materials.get(i);
            ViewGroup flHighlightItem = (ViewGroup) View.inflate(context, R.layout.item_sm_material_mutiple_child, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context, 65.5f));
            flHighlightItem.setLayoutParams(lp);

            TextView tvCardMaterialMutipleChildTitle = (TextView) flHighlightItem.findViewById(R.id.tv_card_material_mutiple_child_title);
            tvCardMaterialMutipleChildTitle.setText(material.getTitle());

            ImageView ivCardMaterialMutipleChildCover = (ImageView) flHighlightItem.findViewById(R.id.iv_card_material_mutiple_child_cover);
            LoadImageUtil.loadImage(context, material.getCoverUrl(),
                    R.drawable.sm_card_normal_default_image,
                    R.drawable.sm_card_normal_default_image,
                    ivCardMaterialMutipleChildCover);

            LinearLayout llCardMaterialMutipleChild = (LinearLayout) flHighlightItem.findViewById(R.id.ll_card_material_mutiple_child);
            // Each row carries its own material id, so a tap opens that material's page.
            llCardMaterialMutipleChild.setTag(material.getId());
            llCardMaterialMutipleChild.setOnClickListener(onClickReadAllArticle);

            ((LinearLayout) vh.content).addView(flHighlightItem);
        }
    }


    private void fillItemTypeFileCard(ViewHolder vh, MeetingMessage mm) {
        // Only the first attached file is shown, with its name, size text and an icon chosen from
        // the file name. The whole content area opens the file on tap.
        AttachFile file = mm.getAttachFiles().get(0);
        vh.tvFileName.setText(file.getName());
        vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
        vh.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));

        vh.content.setTag(file);
        vh.content.setOnClickListener(attachFileClick);
    }

    private void fillItemTypeImage(ViewHolder vh, MeetingMessage mm) {
        // A reused row keeps the previous message's thumbnails, so the container is emptied before
        // it is rebuilt.
        vh.llImageContainer.removeAllViews();

        List<AttachPic> picList = mm.getAttachPics();
        for (int i = 0; i < picList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Kept non-focusable so the thumbnail does not take focus from the list row.
            imageView.setFocusable(false);
            // Each view carries its own index and the full list, so the browser can open at the
            // tapped picture.
            imageView.setTag(R.integer.tag1, i);
            imageView.setTag(R.integer.tag2, picList);


            // Only messages with send status 0 open the browser. While a message is sending or
            // after it failed, its thumbnails do not respond to taps.
            if (mm.getSendStatus() == 0) {
                imageView.setOnClickListener(attachPicClick);
            } else {
                imageView.setOnClickListener(null);
            }

            if (i == 0) {
                //第一张图片没有左边距
                imageView.setLayoutParams(firstAttachImageLp);
            } else {
                imageView.setLayoutParams(commonAttachImageLp);
            }

            // 将view添加到LinearLayout中
            vh.llImageContainer.addView(imageView);

            // The thumbnail URL is loaded into the view after it is added, with
            // default_attach_image as the fallback drawable.
            LoadImageUtil.loadImage(context, picList.get(i).getThumbUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, imageView);
        }
    }

    /**
     * Must be called before rows render, because setBaseView reads the logo and name from this
     * meeting.
     */
    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    /**
     * 这个类里面的成员布局需要根据不同的消息类型定义不同的变量
     */
    private class ViewHolder {
        private TextView tvTime;

        private View statusView;
        private ProgressBar pbSending;
        private ImageView ivSendNg;
        private ImageView ivAvatar;

        private LinearLayout llImageContainer;

        private TextView tvName;
        private TextView tvFileName;
        private TextView tvFileSize;
        private ImageView ivFileTypeIcon;
        private View content;

        private ImageView ivMaterialSingleHighlight;
        private TextView tvMaterialSingleHighlight;
        private LinearLayout llCardMaterialSingle;

        private FrameLayout flCardMaterialMutipleHeader;
        private ImageView ivMaterialMutipleHighlight;
        private TextView tvMaterialMutipleHighlight;


        /**
         * Looks up every view id that any of the seven layouts may use, once per inflated row. Ids
         * missing from the layout stay null.
         */
        public ViewHolder(View convertView) {
            this.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            this.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            this.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            this.statusView = convertView.findViewById(R.id.fl_pl_msg_status_view);
            this.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            this.ivSendNg = (ImageView) convertView.findViewById(R.id.iv_send_failuer);
            this.llImageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);
            this.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            this.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
            this.ivFileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type_icon);
            this.content = convertView.findViewById(R.id.content);


            this.ivMaterialSingleHighlight = (ImageView) convertView.findViewById(R.id.iv_material_single_highlight);
            this.tvMaterialSingleHighlight = (TextView) convertView.findViewById(R.id.tv_material_single_highlight);
            this.llCardMaterialSingle = (LinearLayout) convertView.findViewById(R.id.ll_card_material_single);

            this.flCardMaterialMutipleHeader = (FrameLayout) convertView.findViewById(R.id.fl_card_material_mutiple_header);
            this.ivMaterialMutipleHighlight = (ImageView) convertView.findViewById(R.id.iv_material_mutiple_highlight);
            this.tvMaterialMutipleHighlight = (TextView) convertView.findViewById(R.id.tv_material_mutiple_highlight);

        }
    }

}

/*
 * Turns a list of ServingMessage items into chat-style rows, with one of nine layouts per row.
 * getItemViewType picks the layout from the message type, then any transaction card, then the
 * first card's msgType and materialType, then any attachments. getView inflates that layout only
 * when no recycled view is offered and caches a ViewHolder on the view. It then fills the parts
 * every row shares (time, content, avatar, name, send status) and calls the fill method for that
 * type. The click listeners read their data back from tags set during binding, and setServing must
 * be called before rows are bound because avatars, names and link handling read the serving.
 */
package com.talnetec.immc.ui.message.serving;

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
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.model.ServingMessageCard;
import com.talnetec.immc.model.ServingMessageMaterial;
import com.talnetec.immc.model.ServingMessageTransactionCard;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WebServingSpecialActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The view type constants are 0 through 8 and must stay below getViewTypeCount, because the list
 * uses each value as an index into its recycle bins.
 */
public class ServingMessageAdapter extends ZYAdapter {
    private static final int TYPE_LEFT_IMAGE = 3;
    private static final int TYPE_RIGHT_COMMON = 0;
    private static final int TYPE_LEFT_COMMON = 2;
    private static final int TYPE_LEFT_FILE = 4;
    private static final int TYPE_RIGHT_IMAGE = 1;
    private static final int TYPE_MIDDLE_TRANSACTION_CARD = 5;
    private static final int TYPE_MIDDLE_MATERIAL_SINGLE = 6;
    private static final int TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY = 7;
    private static final int TYPE_MIDDLE_MATERIAL_MUTIPLE = 8;
    /**
     * Stays null until setServing is called; setBaseView and two click listeners dereference it.
     */
    private Serving serving;

    /**
     * Width left for a message body after the start or end margin, the avatar margin, the avatar
     * size and the avatar-to-content gap are taken off the screen width.
     */
    private int maxContentWidth;
    private int contentStartOrEndMargin;
    /**
     * These two LayoutParams objects are shared by every thumbnail the adapter creates; only the
     * common one carries a left margin.
     */
    private LinearLayout.LayoutParams commonAttachImageLp;
    private LinearLayout.LayoutParams firstAttachImageLp;

    public ServingMessageAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);

        int screenWidth = App.getScreenWidth();
        contentStartOrEndMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_item_content_start_or_end_margin);
        int attachImageMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_item_attach_image_horizontal_margin);
        maxContentWidth = screenWidth
                - contentStartOrEndMargin
                - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_start_margin)
                - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_size)
                - context.getResources().getDimensionPixelSize(R.dimen.pl_item_avatar_content_margin)
        ;
        // Fits three square thumbnails and two gaps into the content width; for example, a width
        // of 900 with a margin of 15 gives (900 - 30) / 3 = 290 pixels per side.
        int attachImageSize = (maxContentWidth - 2 * attachImageMargin) / 3;

        firstAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp = new LinearLayout.LayoutParams(attachImageSize, attachImageSize);
        commonAttachImageLp.setMargins(attachImageMargin, 0, 0, 0);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which here is nine
        // (0 to 8).
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes every entry in baseModelList is a ServingMessage, otherwise the cast throws.
        ServingMessage sm = (ServingMessage) baseModelList.get(position);
        int itemType = 0;

        // Type 1 messages go to the left or middle layouts and every other type goes to a right
        // layout; a transaction card takes precedence over cards and attachments.
        if (sm.getType() == 1) {
            if (sm.getServingMessageTransactionCard() != null) {
                itemType = TYPE_MIDDLE_TRANSACTION_CARD;
            } else {
                // card型消息
                List<ServingMessageCard> cards = sm.getCards();
                if (cards != null && cards.size() != 0) {
                    // Only the first card decides the layout, even when the message carries
                    // several cards.
                    int msgType = cards.get(0).getMsgType();
                    if (msgType == 1) {
                        // A msgType 1 card is shown as plain left text even if the message has
                        // attachments.
                        return TYPE_LEFT_COMMON;
                    }
                    if (msgType == 5) {
                        // A materialType other than 1, 2 or 3, or a msgType other than 1 or 5,
                        // falls through to the attachment checks below; for example, msgType 5
                        // with materialType 4 and one picture ends up as TYPE_LEFT_IMAGE.
                        int materialType = cards.get(0).getMaterialType();
                        if (materialType == 1) {
                            return TYPE_MIDDLE_MATERIAL_SINGLE;
                        }
                        if (materialType == 3) {
                            return TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY;
                        }
                        if (materialType == 2) {
                            return TYPE_MIDDLE_MATERIAL_MUTIPLE;
                        }
                    }
                }
                // File attachments win over pictures, so a message with both shows only the file
                // card.
                if (sm.getAttachFiles() != null && sm.getAttachFiles().size() > 0) {
                    itemType = TYPE_LEFT_FILE;
                } else if (sm.getAttachPics() != null
                        && sm.getAttachPics().size() > 0) {
                    itemType = TYPE_LEFT_IMAGE;//有可能是图文消息，这种消息是预览图的集合
                } else {
                    itemType = TYPE_LEFT_COMMON;
                }
            }
        } else {
            // right
            if (sm.getAttachPics() != null && sm.getAttachPics().size() > 0) {
                itemType = TYPE_RIGHT_IMAGE;
            } else {
                itemType = TYPE_RIGHT_COMMON;
            }
        }
        return itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        ViewHolder vh = null;

        // The list only hands back a convertView of the same view type as this position, so the
        // cached holder always matches the layout that getView then fills.
        if (convertView == null) {
            int convertViewRes = 0;
            switch (itemType) {
                case TYPE_RIGHT_COMMON:
                    convertViewRes = R.layout.pl_item_right_common;
                    break;
                case TYPE_RIGHT_IMAGE:
                    convertViewRes = R.layout.pl_item_right_image;
                    break;
                case TYPE_LEFT_COMMON:
                    convertViewRes = R.layout.pl_item_left_common;
                    break;
                case TYPE_LEFT_IMAGE:
                    convertViewRes = R.layout.pl_item_left_image;
                    break;
                case TYPE_LEFT_FILE:
                    convertViewRes = R.layout.pl_item_left_card_file;
                    break;
                case TYPE_MIDDLE_TRANSACTION_CARD:
                    convertViewRes = R.layout.pl_item_middle_transaction_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_SINGLE:
                    convertViewRes = R.layout.pl_item_middle_material_single_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY:
                    convertViewRes = R.layout.pl_item_middle_material_single_text_only_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_MUTIPLE:
                    convertViewRes = R.layout.pl_item_middle_material_mutiple_card;
                    break;
            }

            convertView = View.inflate(context, convertViewRes, null);
            vh = new ViewHolder(convertView);
            // The holder is stored under a resource-id key rather than the plain tag, so setTag
            // calls on child views cannot overwrite it.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        ServingMessage sm = (ServingMessage) baseModelList.get(position);

        // Time, content, avatar, name and status are bound for every type before the type-specific
        // part is filled.
        setTimeView(vh, position);
        setBaseView(vh, sm);

        switch (itemType) {
            // Common rows need nothing more, because setBaseView has already put the text into the
            // content TextView.
            case TYPE_RIGHT_COMMON:
                break;

            case TYPE_RIGHT_IMAGE:
                fillItemTypeImage(vh, sm);
                break;

            case TYPE_LEFT_COMMON:
                break;

            case TYPE_LEFT_IMAGE:
                fillItemTypeImage(vh, sm);
                break;

            case TYPE_LEFT_FILE:
                fillItemTypeFileCard(vh, sm);
                break;

            case TYPE_MIDDLE_TRANSACTION_CARD:
                fillItemTypeTransactionCard(vh, sm);
                break;

            case TYPE_MIDDLE_MATERIAL_SINGLE:
                fillItemTypeMaterialSingleCard(vh, sm);
                break;

            case TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY:
                fillItemTypeMaterialSingleTextOnlyCard(vh, sm);
                break;

            case TYPE_MIDDLE_MATERIAL_MUTIPLE:
                fillItemTypeMaterialMultipleCard(vh, sm);
                break;
        }

        return convertView;
    }

    private void setTimeView(ViewHolder vh, int position) {
        // With no previous item the gap is measured from 0, so the first row shows its time
        // whenever its make date is at least 100.
        long lastPlMtime = 0;
        if (position - 1 >= 0) {
            lastPlMtime = ((ServingMessage) baseModelList.get(position - 1)).getMakeDate();
        }

        ServingMessage sm = (ServingMessage) baseModelList.get(position);

        // Shows the time only when this message is at least 100 units after the previous one; for
        // example, a previous make date of 5000 and a current one of 5050 give a gap of 50, so the
        // time is hidden. The text is set either way.
        if (sm.getMakeDate() - lastPlMtime >= 100L) {
            vh.tvTime.setVisibility(View.VISIBLE);
        } else {
            vh.tvTime.setVisibility(View.GONE);
        }
        vh.tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
    }

    private void setBaseView(ViewHolder vh, ServingMessage sm) {
        // The content view is a TextView only in text layouts; in the file and multi-material
        // layouts the same id is a container, so only text layouts get formatted message text
        // here.
        if (vh.content != null && vh.content instanceof TextView) {
            WeiboContentUtil.setMessageContent(sm.getContent(), (TextView) vh.content);
        }

        // 设置头像
        if (vh.ivAvatar != null) {
            // Type 1 rows show the serving logo with no click handler, while other rows show the
            // maker's face and tag the message so avatarOnClick can open that user.
            if (sm.getType() == 1) {
                LoadImageUtil.loadImage(context, serving.getLogo(),
                        R.drawable.default_serving_logo,
                        R.drawable.default_serving_logo,
                        vh.ivAvatar);
            } else {
                LoadImageUtil.loadImage(context, sm.getMakerFace(),
                        R.drawable.default_avatar,
                        R.drawable.default_avatar,
                        vh.ivAvatar);
                vh.ivAvatar.setTag(R.integer.tag1, sm);
                vh.ivAvatar.setOnClickListener(avatarOnClick);
            }
        }

        // 设置name
        if (vh.tvName != null) {
            // Every row that has a name view shows the serving's name, whoever made the message.
            vh.tvName.setText(serving.getName());
        }

        if (vh.statusView != null) {
            // A send status of 0 hides the status area; 2 shows the progress bar; 1 shows the
            // failure icon, whose click passes the tagged message to resend.
            int sendStatus = sm.getSendStatus();
            if (sendStatus == 0) {
                vh.statusView.setVisibility(View.GONE);
            } else {
                vh.statusView.setVisibility(View.VISIBLE);
                if (sendStatus == 2) {
                    vh.pbSending.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setVisibility(View.GONE);
                } else if (sendStatus == 1) {
                    vh.pbSending.setVisibility(View.GONE);
                    vh.ivSendNg.setVisibility(View.VISIBLE);
                    vh.ivSendNg.setTag(sm);
                    vh.ivSendNg.setOnClickListener(sendNgIconClick);
                }
            }
            vh.ivSendNg.setTag(sm);
        }
    }

    private void fillItemTypeMaterialSingleCard(ViewHolder vh, ServingMessage sm) {
        // Needs a first card holding at least one material; getItemViewType picked this layout
        // from that first card.
        ServingMessageMaterial singleSmm = sm.getCards().get(0).getMaterials().get(0);
        LoadImageUtil.loadImage(context, singleSmm.getCoverUrl(), R.drawable.sm_card_hightlight_default_image, R.drawable.sm_card_hightlight_default_image, vh.ivMaterialSingleHighlight);
        vh.tvMaterialSingleHighlight.setText(singleSmm.getTitle());

        // An empty summary is hidden instead of shown as a blank line.
        if (StringUtil.isEmpty(singleSmm.getSummary())) {
            vh.tvMaterialSingleSummary.setVisibility(View.GONE);
        } else {
            vh.tvMaterialSingleSummary.setVisibility(View.VISIBLE);
            vh.tvMaterialSingleSummary.setText(singleSmm.getSummary());
        }

        // The material id tag is read back as an int by onClickReadAllArticle to build the article
        // URL.
        vh.llCardMaterialSingle.setTag(singleSmm.getId());
        vh.llCardMaterialSingle.setOnClickListener(onClickReadAllArticle);
    }

    private void fillItemTypeMaterialSingleTextOnlyCard(ViewHolder vh, ServingMessage sm) {
        // The text-only card shows the summary as given, without the emptiness check the image
        // card does.
        ServingMessageMaterial singleSmm = sm.getCards().get(0).getMaterials().get(0);
        vh.tvCardMaterialSingleTextOnlyHighlight.setText(singleSmm.getTitle());
        vh.tvCardMaterialSingleTextOnlySummary.setText(singleSmm.getSummary());
        vh.llCardMaterialSingleTextOnly.setTag(singleSmm.getId());
        vh.llCardMaterialSingleTextOnly.setOnClickListener(onClickReadAllArticle);
    }

    private void fillItemTypeMaterialMultipleCard(ViewHolder vh, ServingMessage sm) {
        // The header shows the first material with its cover image, and the rest are appended
        // below it as child rows.
        ServingMessageMaterial singleSmm = sm.getCards().get(0).getMaterials().get(0);
        LoadImageUtil.loadImage(context, singleSmm.getCoverUrl(), R.drawable.sm_card_hightlight_default_image, R.drawable.sm_card_hightlight_default_image, vh.ivMaterialMutipleHighlight);
        vh.tvMaterialMutipleHighlight.setText(singleSmm.getTitle());
        vh.flCardMaterialMutipleHeader.setTag(singleSmm.getId());
        vh.flCardMaterialMutipleHeader.setOnClickListener(onClickReadAllArticle);


        List<ServingMessageMaterial> materials = sm.getCards().get(0).getMaterials();

        // 清空内容部分的其它子项
        if (((LinearLayout) vh.content).getChildCount() >= 2) {
            ((LinearLayout) vh.content).removeViews(1, ((LinearLayout) vh.content).getChildCount() - 1);
        }

        // 处理内容部分
        for (int i = 1; i < materials.size(); ++i) {
            ServingMessageMaterial material = materials.get(i);
            ViewGroup flHighlightItem = (ViewGroup) View.inflate(context, R.layout.item_sm_material_mutiple_child, null);

            // Each child row is set to a fixed 65.5dp height, converted to pixels for the current
            // screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 65.5f));
            flHighlightItem.setLayoutParams(lp);

            TextView tvCardMaterialMutipleChildTitle = (TextView) flHighlightItem.findViewById(R.id.tv_card_material_mutiple_child_title);
            tvCardMaterialMutipleChildTitle.setText(material.getTitle());
            ImageView ivCardMaterialMutipleChildCover = (ImageView) flHighlightItem.findViewById(R.id.iv_card_material_mutiple_child_cover);
            LoadImageUtil.loadImage(context, material.getCoverUrl(),
                    R.drawable.sm_card_normal_default_image,
                    R.drawable.sm_card_normal_default_image,
                    ivCardMaterialMutipleChildCover);
            LinearLayout llCardMaterialMutipleChild = (LinearLayout) flHighlightItem.findViewById(R.id.ll_card_material_mutiple_child);
            // The tag is set on the inner row rather than the inflated root, so the inner row
            // receives the click.
            llCardMaterialMutipleChild.setTag(material.getId());
            llCardMaterialMutipleChild.setOnClickListener(onClickReadAllArticle);
            ((LinearLayout) vh.content).addView(flHighlightItem);
        }
    }

    /**
     * 填充交易卡片
     */
    private void fillItemTypeTransactionCard(ViewHolder vh, ServingMessage sm) {
        ServingMessageTransactionCard transactionCard = sm.getServingMessageTransactionCard();
        vh.tvTransactionCardTitle.setText(transactionCard.getTitle());
        // Shows only the month and day of the creation time, in the given pattern.
        vh.tvTransactionCardCtime.setText(DatetimeUtil.toTimeString(transactionCard.getCtime(), "MM月dd日"));
        // Prefixes the yuan sign to the money value as returned, with no number formatting.
        vh.tvTransactionCardMoney.setText("￥" + transactionCard.getMoney());
        vh.tvTransactionCardDetail.setText(transactionCard.getTransactinDetailDisplayString());

        // The whole card object is the tag, because onClickShowDetail needs both its relevancy URL
        // and its title.
        vh.llTransactionCardShowDetail.setTag(transactionCard);
        vh.llTransactionCardShowDetail.setOnClickListener(onClickShowDetail);
    }

    /**
     * 填充附件为文件的项
     */
    private void fillItemTypeFileCard(ViewHolder vh, ServingMessage sm) {
        // Only the first attached file is shown, even when there are several.
        AttachFile file = sm.getAttachFiles().get(0);
        vh.tvFileName.setText(file.getName());
        vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
        vh.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));

        // The tagged AttachFile is what attachFileClick passes to CommonOperation.openAttachFile.
        vh.content.setTag(file);
        vh.content.setOnClickListener(attachFileClick);
    }

    /**
     * 填充附件为图片的项
     */
    private void fillItemTypeImage(ViewHolder vh, ServingMessage sm) {
        // Removes the thumbnails from the row's last binding, since recycled views keep their
        // children.
        vh.llImageContainer.removeAllViews();

        List<AttachPic> picList = sm.getAttachPics();

        for (int i = 0; i < picList.size(); ++i) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);
            // The index and the whole list go on each thumbnail so attachPicClick can open the
            // browser at that picture; the list must be an ArrayList at runtime, because the click
            // handler casts it to one.
            imageView.setTag(R.integer.tag1, i);
            imageView.setTag(R.integer.tag2, picList);
            // 只有发送成功的消息中的图片才允许查看大图
            if (sm.getSendStatus() == 0) {
                imageView.setOnClickListener(attachPicClick);
            } else {
                // Clearing the listener matters because the same image view is not reused, but the
                // state must not depend on an earlier binding of the row.
                imageView.setOnClickListener(null);
            }

            // The first thumbnail has no left margin so the row starts flush, and each later one
            // gets the gap counted into attachImageSize.
            if (i != 0) {
                imageView.setLayoutParams(commonAttachImageLp);
            } else {
                imageView.setLayoutParams(firstAttachImageLp);
            }
            vh.llImageContainer.addView(imageView);

            // The thumbnail URL is loaded into the view after it is added, with the same default
            // drawable used while loading and on error.
            LoadImageUtil.loadImage(context, picList.get(i).getThumbUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, imageView);
        }
    }

    private View.OnClickListener avatarOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ServingMessage sm = (ServingMessage) v.getTag(R.integer.tag1);
            // Only type 0 messages open user info; type 1 rows never get this listener, and any
            // other type just returns.
            if (sm.getType() != 0) {
                return;
            }
            CommonOperation.showUserInfo(sm.getMaker(), context);

        }
    };

    private View.OnClickListener sendNgIconClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Resending only works when the hosting context is ServingMessageActivity1; in any
            // other context the click does nothing.
            if (context instanceof ServingMessageActivity1) {
                ((ServingMessageActivity1) context).resend((ServingMessage) v.getTag());
            }
        }
    };

    private View.OnClickListener attachFileClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            CommonOperation.openAttachFile(context, (AttachFile) v.getTag());
        }
    };
    private View.OnClickListener attachPicClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The browser receives the tapped index and the full picture list stored on the view
            // by fillItemTypeImage.
            Intent i = new Intent(context, ImageBrowserActivity.class);
            i.putExtra("index", (Integer) v.getTag(R.integer.tag1));
            i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(R.integer.tag2));
            context.startActivity(i);
        }
    };
    private View.OnClickListener onClickShowDetail = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ServingMessageTransactionCard transactionCard = (ServingMessageTransactionCard) v.getTag();
            Intent i = new Intent(context, WebActivity.class);

            // Serving id 1 also gets the show_serving_detail extra set to true.
            if (serving.getId() == 1) {
                i.putExtra("show_serving_detail", true);
            }

            // The page opened is the card's relevancy value, with the card title as the screen
            // title.
            i.putExtra("url", transactionCard.getRelevancy());
            i.putExtra("title", transactionCard.getTitle());
            context.startActivity(i);
        }
    };

    /**
     * Must be called before the list first binds rows; a later call takes effect only for rows
     * bound afterwards.
     */
    public void setServing(Serving serving) {
        this.serving = serving;
    }

    /**
     * 打开图文素材
     */
    private View.OnClickListener onClickReadAllArticle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is unboxed to int, so every view given this listener must carry an Integer
            // material id tag.
            int materialId = (int) v.getTag();

            // 服务188使用WebServingSpecialActivity打开
            if (serving.getId() == 188) {
                Intent intent = new Intent(context, WebServingSpecialActivity.class);
                intent.putExtra("url", AppConfig.SERVING_MATERIAL_URL + materialId);
                intent.putExtra("need_sso", true);
                context.startActivity(intent);
            } else {
                // Other servings open WebActivity, and serving 1 also gets show_serving_detail;
                // both paths request SSO and build the URL by appending the id, so id 42 gives
                // SERVING_MATERIAL_URL + "42".
                Intent intent = new Intent(context, WebActivity.class);
                if (serving.getId() == 1) {
                    intent.putExtra("show_serving_detail", true);
                }
                intent.putExtra("url", AppConfig.SERVING_MATERIAL_URL + materialId);
                intent.putExtra("need_sso", true);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Looks up the views for every layout type in one pass; ids missing from the inflated layout
     * leave their field null, so each fill method may only touch the fields its own layout has.
     */
    private class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvTime;
        private TextView tvName;
        private View statusView;
        private ProgressBar pbSending;
        private ImageView ivSendNg;
        private LinearLayout llImageContainer;

        // 底部文件卡片
        private TextView tvFileName;
        private TextView tvFileSize;
        private ImageView ivFileTypeIcon;

        // 内容部分，对于纯文本消息，此项为TextView
        private View content;

        // 交易卡片
        private TextView tvTransactionCardTitle;
        private TextView tvTransactionCardCtime;
        private TextView tvTransactionCardMoney;
        private TextView tvTransactionCardDetail;
        private LinearLayout llTransactionCardShowDetail;

        // 单图文卡片
        private ImageView ivMaterialSingleHighlight;
        private TextView tvMaterialSingleHighlight;
        private TextView tvMaterialSingleSummary;
        private LinearLayout llCardMaterialSingle;

        // 单图文卡片,text only
        private TextView tvCardMaterialSingleTextOnlyHighlight;
        private LinearLayout llCardMaterialSingleTextOnly;
        private TextView tvCardMaterialSingleTextOnlySummary;

        // 多图文卡片
        private FrameLayout flCardMaterialMutipleHeader;
        private ImageView ivMaterialMutipleHighlight;
        private TextView tvMaterialMutipleHighlight;


        public ViewHolder(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            statusView = convertView.findViewById(R.id.fl_pl_msg_status_view);
            pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            ivSendNg = (ImageView) convertView
                    .findViewById(R.id.iv_send_failuer);

            llImageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);

            // 底部文件卡片
            tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
            ivFileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type_icon);

            // The content id is shared across layouts but refers to different view kinds, so
            // callers check or cast it according to the row type.
            content = convertView.findViewById(R.id.content);

            // 交易卡片
            tvTransactionCardTitle = (TextView) convertView.findViewById(R.id.tv_transaction_card_title);
            tvTransactionCardCtime = (TextView) convertView.findViewById(R.id.tv_transaction_card_ctime);
            tvTransactionCardMoney = (TextView) convertView.findViewById(R.id.tv_transaction_card_money);
            tvTransactionCardDetail = (TextView) convertView.findViewById(R.id.tv_transaction_card_detail);
            llTransactionCardShowDetail = (LinearLayout) convertView.findViewById(R.id.ll_transaction_card_show_detail);


            // 单图文卡片
            ivMaterialSingleHighlight = (ImageView) convertView.findViewById(R.id.iv_material_single_highlight);
            tvMaterialSingleHighlight = (TextView) convertView.findViewById(R.id.tv_material_single_highlight);
            // The single image card's summary is found by the
            // tv_card_material_single_card_only_summary id, not a material_single id.
            tvMaterialSingleSummary = (TextView) convertView.findViewById(R.id.tv_card_material_single_card_only_summary);
            llCardMaterialSingle = (LinearLayout) convertView.findViewById(R.id.ll_card_material_single);


            //单图文卡片，纯文本消息，text only
            tvCardMaterialSingleTextOnlyHighlight = (TextView) convertView.findViewById(R.id.tv_card_material_single_text_only_highlight);
            llCardMaterialSingleTextOnly = (LinearLayout) convertView.findViewById(R.id.ll_card_material_single_text_only);
            tvCardMaterialSingleTextOnlySummary = (TextView) convertView.findViewById(R.id.tv_card_material_single_text_only_summary);

            // 多图文卡片
            flCardMaterialMutipleHeader = (FrameLayout) convertView.findViewById(R.id.fl_card_material_mutiple_header);
            ivMaterialMutipleHighlight = (ImageView) convertView.findViewById(R.id.iv_material_mutiple_highlight);
            tvMaterialMutipleHighlight = (TextView) convertView.findViewById(R.id.tv_material_mutiple_highlight);
        }
    }
}

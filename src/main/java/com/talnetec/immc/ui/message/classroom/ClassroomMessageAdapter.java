/*
 * Binds a list of classroom chat messages to rows built from eight layouts: messages from users on
 * the right, classroom messages on the left, and article cards in the middle. getItemViewType
 * sorts each message by its type, its first card and its attachments. getView inflates the
 * matching layout once, keeps its views in a ViewHolder stored on the row, then fills the shared
 * parts (time, content, avatar, name, send state) before the part only that type has. Click
 * listeners are created once as fields and read their data from view tags set during binding. The
 * classroom given to setClassroom is read during binding and on card clicks, so it must be set
 * before rows are drawn.
 */
package com.talnetec.immc.ui.message.classroom;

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
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.model.ClassroomMessageCard;
import com.talnetec.immc.model.ClassroomMessageMaterial;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassroomMessageAdapter extends ZYAdapter {

	/**
	 * View type ids run from 0 to 7 with no gaps, and getViewTypeCount's return of 8 depends on
	 * that; adding a type means raising that count.
	 */
	private static final int TYPE_RIGHT_COMMON = 0;

	private static final int TYPE_RIGHT_IMAGE = 1;

	private static final int TYPE_LEFT_COMMON = 2;

	private static final int TYPE_LEFT_IMAGE = 3;

	private static final int TYPE_LEFT_FILE = 4;

	private static final int TYPE_MIDDLE_MATERIAL_SINGLE = 5;

	private static final int TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY = 6;

	private static final int TYPE_MIDDLE_MATERIAL_MUTIPLE = 7;

	/**
	 * Shared by every thumbnail after the first; only this one carries the left margin, so gaps
	 * appear only between thumbnails.
	 */
	private LinearLayout.LayoutParams commonAttachImageLp;

	/**
	 * Used for the first thumbnail of a row: the same size with no margin.
	 */
	private LinearLayout.LayoutParams firstAttachImageLp;

	private int contentStartOrEndMargin;

	/**
	 * Widest a message body may be: the screen width minus the outer margin and the avatar's start
	 * margin, size and gap, computed once in the constructor.
	 */
	private int maxContentWidth;

	/**
	 * Read when binding names and logos and when a material card is clicked; null until
	 * setClassroom runs.
	 */
	private Classroom classroom;

	/**
	 * The row's message is read from the tag1 key set in setBaseView; only messages of type 0 open
	 * the maker's profile, and other types do nothing.
	 */
	private View.OnClickListener avatarOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ClassroomMessage sm = (ClassroomMessage) v
					.getTag(R.integer.tag1);
			if (sm.getType() == 0) {
				// 如果是系统消息不响应点击事件
				CommonOperation.showUserInfo(sm.getMaker(), context);
			}

		}
	};

	/**
	 * Resending is handed to the hosting screen, and only when the adapter's context is a
	 * ClassroomMessageActivity1; the message comes from the plain tag that setBaseView puts on the
	 * failure icon.
	 */
	private View.OnClickListener sendNgIconClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (context instanceof ClassroomMessageActivity1) {
				((ClassroomMessageActivity1) context)
						.resend((ClassroomMessage) v.getTag());
			}
		}
	};

	/**
	 * The file object is the plain tag set on the card's content view in fillItemTypeFileCard.
	 */
	private View.OnClickListener attachFileClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonOperation.openAttachFile(context,
					(AttachFile) v.getTag());
		}
	};

	/**
	 * Opens the image browser at the tapped thumbnail: tag1 holds its index in the list and tag2
	 * holds the whole picture list, both set in fillItemTypeImage.
	 */
	private View.OnClickListener attachPicClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(context,
					ImageBrowserActivity.class);
			i.putExtra("index", (Integer) v.getTag(R.integer.tag1));
			i.putExtra("pics",
					(ArrayList<AttachPic>) v.getTag(R.integer.tag2));
			context.startActivity(i);
		}
	};

	/**
	 * Each material card or row stores its material id as its plain tag. A tap opens a web page at
	 * COURSE_MATERIAL_URL with that id appended directly, with no separator added here. Classroom
	 * id 1 also gets the show_serving_detail flag, and every page is opened with need_sso set.
	 */
	private View.OnClickListener onClickReadAllArticle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int materialId = (Integer) v.getTag();
			Intent intent = new Intent(context, WebActivity.class);
			if (classroom.getId() == 1) {
				intent.putExtra("show_serving_detail", true);
			}
			intent.putExtra("url",
					new StringBuilder().append(AppConfig.COURSE_MATERIAL_URL)
							.append(materialId).toString());
			intent.putExtra("need_sso", true);
			context.startActivity(intent);
		}
	};

	public ClassroomMessageAdapter(List<BaseModel> baseModels,
                                   Context context) {
		super(baseModels, context);

		int screenWidth = App.getScreenWidth();
		this.contentStartOrEndMargin = context.getResources()
				.getDimensionPixelSize(R.dimen.pl_item_content_start_or_end_margin);
		int attachImageMaring = context.getResources().getDimensionPixelSize(
				R.dimen.pl_item_attach_image_horizontal_margin);

		this.maxContentWidth = screenWidth
				- contentStartOrEndMargin
				- context.getResources().getDimensionPixelSize(
						R.dimen.pl_item_avatar_start_margin)
				- context.getResources().getDimensionPixelSize(
						R.dimen.pl_item_avatar_size)
				- context.getResources().getDimensionPixelSize(
						R.dimen.pl_item_avatar_content_margin);

		// Three thumbnails and two gaps fill the content width. With a content width of 600 px and
		// a 10 px gap, each side is (600 - 20) / 3 = 193 px, because integer division drops the
		// remainder.
		int attachImageSize = (maxContentWidth - attachImageMaring * 2) / 3;

		this.firstAttachImageLp = new LinearLayout.LayoutParams(attachImageSize,
				attachImageSize);
		this.commonAttachImageLp = new LinearLayout.LayoutParams(attachImageSize,
				attachImageSize);
		// Only the shared layout gets the left margin; firstAttachImageLp stays without one.
		commonAttachImageLp.setMargins(attachImageMaring, 0, 0, 0);
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Messages of type 1 go to left or middle layouts, and all others go to the right. For type 1
	 * the first card decides first: msgType 1 gives the plain left row, and msgType 5 with
	 * material type 1, 3 or 2 gives the single, single text-only or multiple material card. Any
	 * other card, or no cards, falls through to the attachments: files win over pictures, and
	 * neither gives the plain left row. For example, a type 1 message whose first card has msgType
	 * 5 and material type 4, plus one attached file, becomes TYPE_LEFT_FILE.
	 */
	@Override
	public int getItemViewType(int position) {
		ClassroomMessage cm = (ClassroomMessage) baseModelList.get(position);
		int i = TYPE_LEFT_COMMON;
		if (cm.getType() == 1) {
			List<ClassroomMessageCard> cards = cm.getCards();
			if (cards != null && cards.size() != 0) {
				int msgType = cards.get(0).getMsgType();
				if (msgType == 1) {
					return TYPE_LEFT_COMMON;
				} else if (msgType == 5) {
					int materialType = cards.get(0)
							.getMaterialType();
					if (materialType == 1) {
						return TYPE_MIDDLE_MATERIAL_SINGLE;
					} else if (materialType == 3) {
						return TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY;
					} else if (materialType == 2) {
						return TYPE_MIDDLE_MATERIAL_MUTIPLE;
					}
				}
			}
			if (cm.getAttachFiles() != null && cm.getAttachFiles().size() > 0) {
				i = TYPE_LEFT_FILE;// 文件消息卡片
			} else if (cm.getAttachPics() != null && cm.getAttachPics().size() > 0) {
				i = TYPE_LEFT_IMAGE; // 图文消息卡片
			} else {
				i = TYPE_LEFT_COMMON; // 普通文字消息卡片
			}
		} else {
			// Messages of other types never use file or card layouts; they only switch between
			// plain and picture rows on the right.
			if (cm.getAttachPics() == null || cm.getAttachPics().size() <= 0) {
				i = TYPE_RIGHT_COMMON;
			} else {
				i = TYPE_RIGHT_IMAGE;
			}

		}
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		ViewHolder vh = null;

		// Inflation and view lookup happen only for a fresh row. A recycled row already holds a
		// ViewHolder for this same view type, because the list reuses rows per type.
		if (convertView == null) {

			int convertViewRes = 0;
			switch (viewType) {
				case TYPE_LEFT_COMMON:
					convertViewRes = R.layout.pl_item_left_common;
					break;
				case TYPE_LEFT_IMAGE:
					convertViewRes = R.layout.pl_item_left_image;
					break;
				case TYPE_RIGHT_COMMON:
					convertViewRes = R.layout.pl_item_right_common;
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
				case TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY:
					convertViewRes = R.layout.pl_item_middle_material_single_text_only_card;
					break;
				case TYPE_MIDDLE_MATERIAL_MUTIPLE:
					convertViewRes = R.layout.pl_item_middle_material_mutiple_card;
					break;
			}
			// Each type getItemViewType returns has a layout above, so convertViewRes is set for
			// all of them.
			convertView = View.inflate(context, convertViewRes, null);
			vh = new ViewHolder(convertView);
			// The holder is kept under a resource-id key so the row's other tags stay free.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);

		} else {
			vh = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		ClassroomMessage sm = (ClassroomMessage) baseModelList.get(position);

		// The shared parts are bound first, then the part that only this layout has; plain rows
		// need nothing beyond the shared parts.
		setTimeView(vh, position);
		setBaseView(vh, sm);

		switch (viewType) {
			case TYPE_LEFT_COMMON:
				break;
			case TYPE_RIGHT_COMMON:
				break;
			case TYPE_LEFT_IMAGE:
				fillItemTypeImage(vh, sm);
				break;
			case TYPE_RIGHT_IMAGE:
				fillItemTypeImage(vh, sm);
				break;
			case TYPE_LEFT_FILE:
				fillItemTypeFileCard(vh, sm);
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

	/**
	 * The time header is hidden when this message follows the previous one by less than 100 in
	 * makeDate. For example, previous 5000 and this 5060 gives 60, so the header is gone, while
	 * 5000 and 5100 shows it. The first row compares against 0, so it shows whenever its makeDate
	 * is at least 100. The text is set even when hidden, so a recycled row never keeps another
	 * message's time.
	 */
	private void setTimeView(ViewHolder vh, int position) {
		long lastPlMtime = 0;
		if (position > 0) {
			lastPlMtime = ((ClassroomMessage) baseModelList.get(position - 1))
					.getMakeDate();
		}

		ClassroomMessage sm = (ClassroomMessage) baseModelList
				.get(position);
		// 如果2条信息时间间隔小于100，则不显示此条信息的时间信息
		if (sm.getMakeDate() - lastPlMtime >= 100L) {
			vh.tvTime.setVisibility(View.VISIBLE);
		} else {
			vh.tvTime.setVisibility(View.GONE);
		}

		vh.tvTime
				.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
	}

	/**
	 * Each part is bound only if the current layout contains it, since the holder's lookups leave
	 * absent views null.
	 */
	private void setBaseView(ViewHolder vh, ClassroomMessage sm) {

		if (vh.content != null && vh.content instanceof TextView) {
			WeiboContentUtil.setMessageContent(sm.getContent(),
					(TextView) vh.content);
		}

		if (vh.ivAvatar != null) {
			// Messages of type 1 show the classroom logo instead of a person's face, and no avatar
			// listener is set for them here.
			if (sm.getType() == 1) {
				LoadImageUtil.loadImage(context, classroom.getLogo(),
						R.drawable.default_serving_logo,
						R.drawable.default_serving_logo, vh.ivAvatar);
			} else {
				LoadImageUtil.loadImage(context, sm.getMakerFace(),
						R.drawable.default_avatar, R.drawable.default_avatar,
						vh.ivAvatar);
				vh.ivAvatar.setTag(R.integer.tag1, sm);
				vh.ivAvatar.setOnClickListener(avatarOnClick);
			}
		}

		if (vh.tvName != null) {
			vh.tvName.setText(classroom.getName());
		}

		// sendStatus 0 hides the status area, 2 shows the progress spinner, and 1 shows the
		// failure icon, which resends on tap.
		if (vh.statusView != null) {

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
			// The icon is tagged with the current message in every non-zero state, so a recycled
			// row resends the message it now shows.
			vh.ivSendNg.setTag(sm);

		}
	}

	/**
	 * Only the first material of the first card is shown. The summary line collapses when the
	 * summary is empty, and the whole card opens the article through its id tag.
	 */
	private void fillItemTypeMaterialSingleCard(ViewHolder vh,
			ClassroomMessage sm) {
		ClassroomMessageMaterial singleSmm = sm.getCards().get(0)
				.getMaterials().get(0);
		LoadImageUtil.loadImage(context, singleSmm.getCoverUrl(),
				R.drawable.sm_card_hightlight_default_image,
				R.drawable.sm_card_hightlight_default_image,
				vh.ivMaterialSingleHighlight);
		vh.tvMaterialSingleHighlight.setText(singleSmm.getTitle());
		if (StringUtil.isEmpty(singleSmm.getSummary())) {
			vh.tvMaterialSingleSummary.setVisibility(View.GONE);
		} else {
			vh.tvMaterialSingleSummary.setVisibility(View.VISIBLE);
			vh.tvMaterialSingleSummary.setText(singleSmm.getSummary());
		}
		vh.llCardMaterialSingle.setTag(singleSmm.getId());
		vh.llCardMaterialSingle.setOnClickListener(onClickReadAllArticle);
	}

	/**
	 * Text-only variant: the title and summary of the first material, with no cover image and no
	 * visibility toggle for the summary.
	 */
	private void fillItemTypeMaterialSingleTextOnlyCard(ViewHolder vh,
			ClassroomMessage sm) {
		ClassroomMessageMaterial singleSmm = sm.getCards().get(0)
				.getMaterials().get(0);
		vh.tvCardMaterialSingleTextOnlyHighlight.setText(singleSmm.getTitle());
		vh.tvCardMaterialSingleTextOnlySummary.setText(singleSmm.getSummary());
		vh.llCardMaterialSingleTextOnly.setTag(singleSmm.getId());
		vh.llCardMaterialSingleTextOnly.setOnClickListener(onClickReadAllArticle);
	}

	/**
	 * The first material fills the header with its cover and title. Each further material gets its
	 * own inflated child row appended to the content layout, 65.5 dp high converted to pixels. The
	 * content layout keeps its first child and drops all later ones first, so a recycled row holds
	 * only this message's rows; a recycled row with 4 children bound to 3 materials loses 3
	 * children and gains 2.
	 */
	private void fillItemTypeMaterialMultipleCard(ViewHolder vh,
			ClassroomMessage sm) {
		ClassroomMessageMaterial singleSmm = sm.getCards().get(0)
				.getMaterials().get(0);
		LoadImageUtil.loadImage(context, singleSmm.getCoverUrl(),
				R.drawable.sm_card_hightlight_default_image,
				R.drawable.sm_card_hightlight_default_image,
				vh.ivMaterialMutipleHighlight);
		vh.tvMaterialMutipleHighlight.setText(singleSmm.getTitle());
		vh.flCardMaterialMutipleHeader.setTag(singleSmm.getId());
		vh.flCardMaterialMutipleHeader.setOnClickListener(onClickReadAllArticle);
		List<ClassroomMessageMaterial> materials = sm.getCards().get(0)
				.getMaterials();

		if (((LinearLayout) vh.content).getChildCount() >= 2) {
			((LinearLayout) vh.content).removeViews(1,
					((LinearLayout) vh.content).getChildCount() - 1);
		}
		// The loop starts at 1 because material 0 is already in the header.
		for (int i = 1; i < materials.size(); i++) {
			ClassroomMessageMaterial material = materials.get(i);
			ViewGroup flHighlightItem = (ViewGroup) View.inflate(context,
					R.layout.item_sm_material_mutiple_child, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 65.5f));
			flHighlightItem.setLayoutParams(lp);
			TextView tvCardMaterialMutipleChildTitle = (TextView) flHighlightItem
					.findViewById(R.id.tv_card_material_mutiple_child_title);
			tvCardMaterialMutipleChildTitle.setText(material.getTitle());
			ImageView ivCardMaterialMutipleChildCover = (ImageView) flHighlightItem
					.findViewById(R.id.iv_card_material_mutiple_child_cover);
			LoadImageUtil.loadImage(context, material.getCoverUrl(),
					R.drawable.sm_card_normal_default_image,
					R.drawable.sm_card_normal_default_image,
					ivCardMaterialMutipleChildCover);
			LinearLayout llCardMaterialMutipleChild = (LinearLayout) flHighlightItem
					.findViewById(R.id.ll_card_material_mutiple_child);
			llCardMaterialMutipleChild.setTag(material.getId());
			llCardMaterialMutipleChild.setOnClickListener(onClickReadAllArticle);

			((LinearLayout) vh.content).addView(flHighlightItem);
		}

	}

	/**
	 * Only the first attached file is shown: its size is formatted by FileUtil and its icon is
	 * chosen from the file name.
	 */
	private void fillItemTypeFileCard(ViewHolder vh, ClassroomMessage sm) {
		AttachFile file = (AttachFile) sm.getAttachFiles().get(0);

		vh.tvFileName.setText(file.getName());
		vh.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
		vh.ivFileTypeIcon
				.setImageResource(FileUtil.getFileTypeIcon(file.getName()));
		vh.content.setTag(file);
		vh.content.setOnClickListener(attachFileClick);
	}

	/**
	 * The container is emptied and one thumbnail is built per picture, so a recycled row never
	 * keeps another message's images. Taps pass each thumbnail's index and the full list through
	 * tags.
	 */
	private void fillItemTypeImage(ViewHolder vh, ClassroomMessage sm) {
		ImageView imageView;
		vh.llImageContainer.removeAllViews();
		List<AttachPic> picList = sm.getAttachPics();
		for (int i = 0; i < picList.size(); i++) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);
			imageView.setTag(R.integer.tag1, i);
			imageView.setTag(R.integer.tag2, picList);
			if (sm.getSendStatus() == 0) {
				// 必须是发送成功的消息的图片才能点击
				imageView.setOnClickListener(attachPicClick);
			} else {
				// 未发送成功的图片不能点击放大
				imageView.setOnClickListener(null);
			}

			if (i == 0) {
				// 第一张图片不设置margin
				imageView.setLayoutParams(firstAttachImageLp);
			} else {
				// 非第一张 ，每张图片之间设置leftMargin
				imageView.setLayoutParams(commonAttachImageLp);
			}
			vh.llImageContainer.addView(imageView);

			// The view is added before its image is requested, and default_attach_image is passed
			// for both drawable arguments of the load.
			LoadImageUtil.loadImage(context, picList.get(i).getThumbUrl(),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, imageView);
		}
	}

	/**
	 * Only the field changes here; rows already drawn show the new classroom the next time they
	 * are bound.
	 */
	public void setClassroom(Classroom classroom) {
		this.classroom = classroom;
	}

	/**
	 * Looks up every view that any of the eight layouts may hold. Views missing from the inflated
	 * layout stay null, which is why setBaseView checks before use, while the type-specific fill
	 * methods rely on their layout having their views.
	 */
	private class ViewHolder {

		private TextView	tvFileName;
		private TextView	tvFileSize;
		private ImageView	ivFileTypeIcon;
		private ImageView	ivAvatar;
		private TextView	tvTime;
		private TextView	tvName;
		/**
		 * Its class depends on the layout: a TextView for text rows, a LinearLayout holding the
		 * material rows, or the clickable file card.
		 */
		private View		content;
		private View		statusView;
		private ProgressBar	pbSending;
		private ImageView	ivSendNg;
		private LinearLayout llImageContainer;
		private TextView tvTransactionCardTitle;

		private TextView tvTransactionCardCtime;

		private TextView tvTransactionCardMoney;

		private TextView tvTransactionCardDetail;
		private LinearLayout llTransactionCardShowDetail;
		private ImageView	ivMaterialSingleHighlight;
		private TextView	tvMaterialSingleHighlight;
		private TextView	tvMaterialSingleSummary;

		private LinearLayout llCardMaterialSingle;
		private TextView	tvCardMaterialSingleTextOnlyHighlight;
		private LinearLayout llCardMaterialSingleTextOnly;
		private TextView	tvCardMaterialSingleTextOnlySummary;
		private FrameLayout	flCardMaterialMutipleHeader;
		private ImageView	ivMaterialMutipleHighlight;
		private TextView	tvMaterialMutipleHighlight;

		public ViewHolder(View convertView) {
			this.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			this.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			this.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			this.statusView = convertView
					.findViewById(R.id.fl_pl_msg_status_view);
			this.pbSending = (ProgressBar) convertView
					.findViewById(R.id.pb_sending);
			this.ivSendNg = (ImageView) convertView
					.findViewById(R.id.iv_send_failuer);
			this.llImageContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_image_container);

			this.tvFileName = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			this.tvFileSize = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			this.ivFileTypeIcon = (ImageView) convertView
					.findViewById(R.id.iv_file_type_icon);
			this.content = convertView.findViewById(R.id.content);

			this.tvTransactionCardTitle = (TextView) convertView
					.findViewById(R.id.tv_transaction_card_title);

			this.tvTransactionCardCtime = (TextView) convertView
					.findViewById(R.id.tv_transaction_card_ctime);

			this.tvTransactionCardMoney = (TextView) convertView
					.findViewById(R.id.tv_transaction_card_money);

			this.tvTransactionCardDetail = (TextView) convertView
					.findViewById(R.id.tv_transaction_card_detail);
			this.llTransactionCardShowDetail = (LinearLayout) convertView
					.findViewById(R.id.ll_transaction_card_show_detail);
			// Material
			ivMaterialSingleHighlight = (ImageView)convertView
					.findViewById(R.id.iv_material_single_highlight);
			tvMaterialSingleHighlight = (TextView)convertView
					.findViewById(R.id.tv_material_single_highlight);
			tvMaterialSingleSummary = (TextView)convertView
					.findViewById(R.id.tv_card_material_single_card_only_summary);

			llCardMaterialSingle = (LinearLayout) convertView
					.findViewById(R.id.ll_card_material_single);
			tvCardMaterialSingleTextOnlyHighlight = (TextView)convertView
					.findViewById(R.id.tv_card_material_single_text_only_highlight);
			llCardMaterialSingleTextOnly = (LinearLayout) convertView
					.findViewById(R.id.ll_card_material_single_text_only);
			tvCardMaterialSingleTextOnlySummary = (TextView)convertView
					.findViewById(R.id.tv_card_material_single_text_only_summary);

			flCardMaterialMutipleHeader = (FrameLayout)convertView
					.findViewById(R.id.fl_card_material_mutiple_header);
			ivMaterialMutipleHighlight = (ImageView)convertView
					.findViewById(R.id.iv_material_mutiple_highlight);
			tvMaterialMutipleHighlight = (TextView)convertView
					.findViewById(R.id.tv_material_mutiple_highlight);
		}
	}
}

/*
 * Binds each SupplyDemand entry in the inherited model list to a recycled list row, caching the
 * row's child views in a SupplyDemandViewHolder stored as the row tag. getView fills in the logo,
 * publisher, time, category label, HTML-prefixed content, attachment thumbnails, file count and
 * comment count. It then wires click listeners that open sharing, user info, the comment screen
 * (request code 18), the attachment file picker and the detail screen (request code 26). The
 * comment listener reads the type from the parent list, so parent must be a SupplyDemandListView,
 * and context must be an Activity for startActivityForResult.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 供需适配器
 * 
 */
public class SupplyDemandAdapter extends ZYAdapter {

	/**
	 * Intent extra key for the row index. The comment screen echoes it back in its result so the
	 * caller can find the row that was commented on.
	 */
	public static String SUPPLY_DEMAND_POSITION = "position";
	
	public SupplyDemandAdapter(List<BaseModel> baseModels,
			BaseActivity baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SupplyDemandViewHolder sdvh;
		// Only a new row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored with setTag. Each field below is therefore rebound on every call,
		// otherwise values from the entry that last used the row would show.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_supply_demand_list, null);
			sdvh = new SupplyDemandViewHolder();
			sdvh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_supply_demand_org_logo);
			sdvh.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
			sdvh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			sdvh.tvCategory = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_category);
			sdvh.tvContent = (TextView) convertView
					.findViewById(R.id.tv_supply_demand_list_item_content_Introduction);
			sdvh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_supply_demand_list_item_attach_pic_module);
			sdvh.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_supply_demand_list_item_attach_file_count);
			sdvh.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			sdvh.llCommont = (LinearLayout) convertView.findViewById(R.id.ll_action_comment);
			sdvh.llShare = (LinearLayout) convertView.findViewById(R.id.ll_action_share);

			convertView.setTag(sdvh);
		} else
			sdvh = (SupplyDemandViewHolder) convertView.getTag();

		// The list must hold only SupplyDemand items, because any other BaseModel makes this cast
		// throw ClassCastException.
		final SupplyDemand sd = (SupplyDemand) baseModelList.get(position);
		
		// 设置机构图标
		if (!StringUtil.isEmpty(sd.getCreatorFace()))
			LoadImageUtil.loadImage(context, sd.getCreatorFace(),
					R.drawable.default_org_logo, R.drawable.default_org_logo,
					sdvh.ivAvatar);
		
		//分享按钮的点击事件
		sdvh.llShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonOperation.AppProcessor.showShareDialog(context, sd);
			}
		});
		
		//头像的点击事件
		sdvh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(sd.getCreator(),context);
			}
		});

		//发布时间
		sdvh.tvTime.setText(DatetimeUtil
				.convertDateTime(sd.getPublishTime()));

		//发布者名称
		sdvh.tvOrgName.setText(sd.getCreatorName());

		// Maps the six category values to their string labels. Any other category leaves the label
		// text untouched.
		switch (sd.getCategory()) {
			case PRODUCT:	//产品
				sdvh.tvCategory.setText(convertView.getResources().getString(R.string.product));
				break;
			case SERVICE: //服务
				sdvh.tvCategory.setText(convertView.getResources().getString(R.string.service));
				break;
			case OTHER: //其他
				sdvh.tvCategory.setText(convertView.getResources().getString(R.string.other));
				break;
			case BOOK: //二手书
				sdvh.tvCategory.setText(convertView.getResources().getString(R.string.er_shou_type_1));
				break;
			case CLOTHES: //二手衣物
				sdvh.tvCategory.setText(convertView.getResources().getString(R.string.er_shou_type_2));
				break;
			case DIGITAL: //二手数码
				sdvh.tvCategory.setText(convertView.getResources().getString(R.string.er_shou_type_3));
				break;
			default:
				break;
		}
		
		//内容简介
		sdvh.tvContent.setText(Html
				.fromHtml("<font color='#313131'>"
						+ context.getString(R.string.content_introduction)
						+ "</font>"
						+ StringUtil.trim(sd.getContent())));
		
		//附件图片
		if (sd.getAttachPics().size() > 0) {
			// The strip is shown only when there are pictures. Its thumbnails are rebuilt on each
			// bind because the recycled row may have shown another entry's pictures.
			sdvh.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(sdvh.hsAttachPicModule, sd.getAttachPics());
		} else {
			sdvh.hsAttachPicModule.setVisibility(View.GONE);
		}
		
		//附件文件
		if (sd.getAttachFiles().size() > 0) {
			sdvh.tvAttachFileCount.setVisibility(View.VISIBLE);
			// The count is shown as plain text; for example, three files show "3".
			sdvh.tvAttachFileCount
					.setText(sd.getAttachFiles().size() + "");
		} else {
			sdvh.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		
		
		//设置评论数量
		if(sd.getCommentCount() >= 100) {
			// Counts of 100 or more are capped for display: 150 shows "99+", while 99 shows "99".
			sdvh.tvCommentCount.setText("99+");
		} else {
			sdvh.tvCommentCount.setText(sd.getCommentCount()+ "");
		}
		// The type of the enclosing list decides the "from" code sent below, so this adapter only
		// works inside a SupplyDemandListView.
		final SupplyDemandListView lv = (SupplyDemandListView)parent;
		//评论按钮点击事件
		sdvh.llCommont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SupplyDemandCommentActivity.class);
				// A SUPPLY list sends from=2 and any other type sends 3. The comment screen passes
				// this value unchanged to SquareBiz.comment.
				if(lv.getType().equals(SupplyDemand.SupplyDemandType.SUPPLY)) {
					i.putExtra("from", 2);
				} else {
					i.putExtra("from", 3);
				}
				// where=3 equals FROM_SUPPLY_DEMAND_LIST in the comment screen, which makes it
				// return this row's position with result code 37.
				i.putExtra("where", 3);
				i.putExtra("app_id", sd.getId());
				i.putExtra("app_uid", sd.getCreator());
				// position is the final parameter captured from this getView call, so the listener
				// reports the row it was bound for.
				i.putExtra(SUPPLY_DEMAND_POSITION, position);
				((Activity) context).startActivityForResult(i,18);
			}
		});
		
		//附件文件点击事件
		sdvh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAttachFileDialog(sd.getAttachFiles());
			}
		});

		// Tapping anywhere else on the row opens the detail screen with the whole entry passed as
		// a Serializable extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE, sd);
				Intent intent = new Intent(context, SupplyDemandDetailActivity.class);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 26);
			}
		});

		return convertView;
	}

	
	/**
	 * 弹出附件选择框
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		// Builds a cancelable list dialog of file names in list order. Choosing item `which` opens
		// the file at the same index in files.
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++)
			fileNameArray[i] = files.get(i).getName();

		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonOperation.openAttachFile(context, files.get(which));
			}
		});

		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * 设置附件图片
	 * 
	 * @param pics
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		// Clears the container, then adds one square ImageView per picture.
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);

		// 移除容器中的所有View重新添加
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);

		// lp adds a 10-pixel left gap between thumbnails; lp2 has no margin and is used only for
		// the first thumbnail, so the strip starts flush.
		lp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);

		lp2.setMargins(0, 0, 0, 0);
		// 添加图片
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);
			// The loop index is stored on the view so the shared listener knows which thumbnail
			// was tapped; for example, the third image carries 2.
			imageView.setTag(R.integer.global_image_tag_one, i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							ImageBrowserActivity.class);
					i.putExtra("index", (Integer) v
							.getTag(R.integer.global_image_tag_one));
					// The browser receives the full picture list plus the tapped index, so it can
					// open on that picture and page through the rest.
					i.putExtra("pics", pics);
					((Activity) context).startActivity(i);
				}
			});
			// The placeholder shows until the asynchronous thumbnail load below replaces it. The
			// same drawable is also used if loading fails.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0)
				llImageContainer.addView(imageView, lp2);
			else
				llImageContainer.addView(imageView, lp);

			// 异步加载图片
			LoadImageUtil.loadImage(context, pics.get(i).getThumbUrl(),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, imageView);
		}
	}
	
	/**
	 * 供需视图元素存放处
	 */
	public class SupplyDemandViewHolder {
		ImageView ivAvatar;
		TextView tvOrgName;
		TextView tvTime;
		TextView tvCategory;
		TextView tvContent;
		TextView tvAttachFileCount;
		TextView tvCommentCount;
		HorizontalScrollView hsAttachPicModule;
		LinearLayout llCommont ;
		LinearLayout llShare ;
	}
}

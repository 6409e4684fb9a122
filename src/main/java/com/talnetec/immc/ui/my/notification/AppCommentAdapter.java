/*
 * Binds each MyAppComment row: the commenter's avatar and name, a prompt built from the comment
 * type and text, and the commented app entry's source, summary, thumbnail strip and attachment
 * count. getView reuses rows through a ViewHolder kept in the view tag, so each branch resets the
 * visibility and click listeners a recycled row may still carry from an earlier item. Taps lead to
 * the user's profile, an attachment picker dialog, an image browser opened at the tapped picture,
 * or the supply/demand detail screen for comment types 10 and 11.
 */
package com.talnetec.immc.ui.my.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.AppComment;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MyAppComment;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends ZYAdapter {

	public AppCommentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means a new row: inflate it, look up its children once and store them
		// in the tag; recycled rows read the same holder back instead of calling findViewById
		// again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_like_list, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView
					.findViewById(R.id.tv_time_and_frome);
			vh.tvPromptContent = (TextView) convertView
					.findViewById(R.id.tv_prompt_content);
			vh.tvWeiboContent = (TextView) convertView
					.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_attach_file_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every item in baseModelList must be a MyAppComment, or this cast throws; it carries both
		// the comment and the app entry it was made on.
		final AppComment appComment = ((MyAppComment) baseModelList
				.get(position)).getAppComment();
		final AppBaseModel app = ((MyAppComment) baseModelList.get(position))
				.getAppEntity();
		LoadImageUtil.loadImage(context, appComment.getUface(),
				R.drawable.default_avatar, R.drawable.default_avatar,
				vh.ivAvatar);
		// The listener is set again on each bind because a recycled row would otherwise open the
		// profile of the user it showed before.
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation
						.showUserInfo(appComment.getUId(), context);
			}
		});
		vh.tvName.setText(appComment.getUname());

		// The comment's type must be a key in Weibo.TYPE_STRING_RES_MAP, since the looked-up value
		// is unboxed into a string resource id; the text reads prefix, type label, ": ", then the
		// comment.
		vh.tvPromptContent
				.setText(new StringBuilder(context
						.getString(R.string.comment_your_something))
						.append(context.getString(
								Weibo.TYPE_STRING_RES_MAP.get(appComment
										.getType()))).append(": ")
						.append(appComment.getComment()).toString());

		// A null org name is read as the entry having been removed by its author, so only the
		// comment time and a deleted notice are shown.
		if (app.getOrgName() == null) {
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(appComment
					.getCtime()));
			vh.tvWeiboContent.setText(R.string.app_info_deleted_by_author);
			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);
			// Clearing the row listener stops a recycled row from opening the detail of whatever
			// entry it showed before.
			convertView.setOnClickListener(null);
		} else {
			// Gives the time, two spaces, the "from" string and the org name, e.g. "<time>
			// <from><orgName>".
			vh.tvTimeAndForm.setText(new StringBuilder()
					.append(DatetimeUtil.convertDateTime(appComment.getCtime()))
					.append("  ").append(context.getString(R.string.from))
					.append(app.getOrgName()).toString());
			vh.tvWeiboContent.setText(app.getSummary());
			vh.btnShowDetail.setVisibility(View.GONE);
			// getAttachPics and getAttachFiles must not return null here, since size() is called
			// on them directly.
			if (app.getAttachPics().size() > 0) {
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				setAttachPicView(vh.hsAttachPicModule, app.getAttachPics());
			} else {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}

			if (app.getAttachFiles().size() > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				// The count is shown as a bare number, e.g. three files give "3"; tapping it lists
				// their names.
				vh.tvAttachFileCount.setText(new StringBuilder().append(
						app.getAttachFiles().size()).toString());
				vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAttachFileDialog(app.getAttachFiles());
					}
				});
			} else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}

			// The row tap passes the comment type, not the entry's own type, so showDetail decides
			// where to go from what was commented on.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail(appComment.getType(), app);
				}
			});
		}
		return convertView;
	}

	/**
	 * Builds a name array that matches the files list index for index, so the tapped position
	 * which picks the same AttachFile to open.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CommonOperation.openAttachFile(context, files.get(which));
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Only types 10 and 11 navigate; for them app must really be a SupplyDemand or the cast
	 * throws. Any other type does nothing.
	 */
	private void showDetail(int realType, AppBaseModel app) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (realType) {
		// supply/demand entries and their comments
		case 10:
		case 11:
			b.putSerializable(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE,
					(SupplyDemand) app);
			intent.setClass(context, SupplyDemandDetailActivity.class);
			intent.putExtras(b);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the container first because the scroll view belongs to a recycled row and may still
	 * hold another item's thumbnails.
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every thumbnail after the first gets a 10px left margin, so the first sits flush with
		// the edge and the rest are spaced apart.
		imageLp.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);
			// The position is kept in the view tag and read back on click, because the loop
			// counter i is not final and cannot be captured by the listener.
			imageView.setTag(R.integer.global_image_tag_one, i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageBrowserActivity.class);
					i.putExtra("index",
							(Integer) v.getTag(R.integer.global_image_tag_one));
					// The whole list goes to the browser together with the index, so it can open
					// at the tapped picture.
					i.putExtra("pics", pics);
					context.startActivity(i);
				}
			});
			// The placeholder is set before the view is added; loadImage then replaces it with the
			// thumbnail, keeping the same image if loading fails.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}

			LoadImageUtil.loadImage(context, pics.get(i).getThumbUrl(),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, imageView);
		}
	}

	/**
	 * Holds the child views found once per inflated row, kept in the row's tag.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName, tvTimeAndForm, tvPromptContent, tvWeiboContent;
		Button btnShowDetail;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;
	}

}

/*
 * Builds a vertical card listing attachments. init adds a header row with an icon and a count
 * label, followed by a thin line. fillAttachFilesView sets the count and appends one row and one
 * divider per entry, then drops the last child. Each row carries its TypeData as a tag, and one
 * shared click listener reads that tag and dispatches on its runtime type to CommonOperation.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.FileUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class WeiboAttachFilesView extends LinearLayout{

	protected Context context;
	protected TextView tvAttachFileCount;
	protected List<TypeData> attachFileList;
	/**
	 * Shared by every row and relies on the tag set in genAttachFileItem. Types other than the
	 * three checked are ignored, and the CloudNode branch requires the context to be a
	 * BaseActivity.
	 */
	private OnClickListener attachFileItemClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TypeData td = (TypeData) v.getTag();
			if (td instanceof AttachFile) {
				CommonOperation.openAttachFile(context, (AttachFile) td);
			} else if (td instanceof AttachAudio) {
				CommonOperation.openAttachAudio(context, (AttachAudio) td);
			} else if (td instanceof CloudNode) {
				CommonOperation.openCloudFile(context, ((BaseActivity)context).getSimpleLoadingView(), (CloudNode) td);
			}
		}
	};
	
	public WeiboAttachFilesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Child order matters: index 0 is the header and index 1 is the line. fillAttachFilesView
	 * finds the count label as child 1 of child 0.
	 */
	private void init() {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.weibo_attach_files_view_bg);
		
		LinearLayout llFileCount = new LinearLayout(context);
		llFileCount.setGravity(Gravity.CENTER_VERTICAL);
		llFileCount.setBackgroundColor(0xfff3f5f5);
		// Sizes are given in dp and converted to pixels: 3 dp vertical and 12 dp horizontal
		// padding.
		int topAndBottomPadding = DensityUtil.dip2px(context, 3);
		int leftAndRightPadding = DensityUtil.dip2px(context, 12);
		llFileCount.setPadding(leftAndRightPadding, topAndBottomPadding, leftAndRightPadding, topAndBottomPadding);
		
		ImageView ivAttachFileIcon = new ImageView(context);
		int iconSize = DensityUtil.dip2px(context, 15);
		llFileCount.addView(ivAttachFileIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
		ivAttachFileIcon.setImageResource(R.drawable.weibo_attach_icon);
		
		tvAttachFileCount = new TextView(context);
		tvAttachFileCount.setGravity(Gravity.CENTER_VERTICAL);
		tvAttachFileCount.setTextColor(0xff9a9a9a);
		tvAttachFileCount.setTextSize(12);
		LinearLayout.LayoutParams tvAttachFileCountLp = new LinearLayout.LayoutParams(-2, -2);
		tvAttachFileCountLp.setMargins(DensityUtil.dip2px(context, 7), 0, 0, 0);
		llFileCount.addView(tvAttachFileCount, tvAttachFileCountLp);
		
		addView(llFileCount);
		
		LinearLayout llLine = new LinearLayout(context);
		llLine.setBackgroundColor(0xffededed);
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 0.5f));
		addView(llLine, lineLp);
	}
	
	/**
	 * Rows are appended after the existing children and nothing earlier is removed, so each call
	 * adds to what is already shown; only the count label is replaced.
	 */
	public void fillAttachFilesView(List<TypeData> attachFileList) {
		this.attachFileList = attachFileList;
		LinearLayout llFileCount = (LinearLayout) getChildAt(0);
		TextView tvAttachFileCount = (TextView) llFileCount.getChildAt(1);
		tvAttachFileCount.setText(context.getString(R.string.weibo_attach_file_count, attachFileList.size()));
		
		// The same two LayoutParams objects are passed to every addView in the loop.
		LayoutParams itemLp = new LinearLayout.LayoutParams(-1, -2);
		LayoutParams dividerLp = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 0.5f));
		
		for (TypeData td : attachFileList) {
			addView(genAttachFileItem(td), itemLp);
			addView(genDivider(), dividerLp);
		}
		
		// Drops the trailing divider. With two entries the children are header, line, item,
		// divider, item, divider; the sixth child is removed, leaving five. With an empty list,
		// the header's line is removed instead.
		removeViewAt(getChildCount() - 1);
	}
	
	/**
	 * A row has a 24 dp icon with a 10 dp gap, and a name capped at two lines with an end
	 * ellipsis. The icon is chosen from the file name by FileUtil.getFileTypeIcon.
	 */
	private View genAttachFileItem(TypeData td) {
		LinearLayout item = new LinearLayout(context);
		item.setGravity(Gravity.CENTER_VERTICAL);
		int itemPadding = DensityUtil.dip2px(context, 10);
		item.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		
		ImageView ivTypeIcon = new ImageView(context);
		int typeIconSize = DensityUtil.dip2px(context, 24);
		LinearLayout.LayoutParams typeIconLp = new LinearLayout.LayoutParams(typeIconSize, typeIconSize);
		typeIconLp.setMargins(0, 0, itemPadding, 0);
		item.addView(ivTypeIcon, typeIconLp);
		
		TextView tvFileName = new TextView(context);
		tvFileName.setGravity(Gravity.CENTER_VERTICAL);
		tvFileName.setMaxLines(2);
		tvFileName.setEllipsize(TextUtils.TruncateAt.END);
		tvFileName.setTextColor(context.getResources().getColor(R.color.text_blue));
		tvFileName.setTextSize(14);
		item.addView(tvFileName, new LinearLayout.LayoutParams(-1, -2));
		
		// Any other TypeData gets a blank icon and name but is still tagged and clickable.
		if (td instanceof AttachFile) {
			AttachFile attachFile = (AttachFile) td;
			ivTypeIcon.setImageResource(FileUtil.getFileTypeIcon(attachFile.getName()));
			tvFileName.setText(attachFile.getName());
		} else if (td instanceof AttachAudio) {
			AttachAudio attachAudio = (AttachAudio) td;
			ivTypeIcon.setImageResource(FileUtil.getFileTypeIcon(attachAudio.getName()));
			tvFileName.setText(attachAudio.getName());
		} else if (td instanceof CloudNode) {
			CloudNode cloudNode = (CloudNode) td;
			ivTypeIcon.setImageResource(FileUtil.getFileTypeIcon(cloudNode.getName()));
			tvFileName.setText(cloudNode.getName());
		}
		
		item.setTag(td);
		item.setOnClickListener(attachFileItemClick);
		
		return item;
	}
	
	private View genDivider() {
		View divider = new View(context);
		divider.setBackgroundResource(R.drawable.weibo_attach_files_view_divider);
		return divider;
	}
}

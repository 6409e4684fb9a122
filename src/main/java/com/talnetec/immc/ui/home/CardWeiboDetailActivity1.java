/*
 * Shows a card post read from the "weibo" extra: the title, a publish-time line built from a
 * format resource, and rich content. Pictures go to a NineGridView through the inner
 * NineGridImageAdapter, which makes center-cropped ImageViews, loads middle-size thumbnails and,
 * on tap, opens ImageBrowserActivity with the whole list. File attachments come from
 * getTypeDataListOfDisplayTypeFile and are drawn by WeiboAttachFilesView.
 */
package com.talnetec.immc.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.ninegrid.NineGridView;
import cn.ixvaren.android.view.ninegrid.NineGridViewAdapter;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.CardWeibo;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.widget.WeiboAttachFilesView;

import java.util.ArrayList;
import java.util.List;

public class CardWeiboDetailActivity1 extends BaseHeaderActivity {
	private Weibo weibo;

	/**
	 * Created with the activity, so it already exists when initViews attaches it to the grid.
	 */
	private NineGridImageAdapter nineGridImageAdapter = new NineGridImageAdapter();

	private WeiboAttachFilesView attachFilesView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_weibo_detail1);

		setHeaderCenterTextRes(R.string.my_detail);

		// The extra must be a Weibo; with no extra the views are left unfilled.
		weibo = (Weibo) getIntent().getSerializableExtra("weibo");
		if (weibo != null) {
			initViews();
		}
	}

	private void initViews() {
		CardWeibo cw = weibo.getCardWeibo();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);

		tvTitle.setText(cw.getTitle());
		// publish_card_weibo_time is a format string that takes the formatted time as its one
		// argument.
		tvPublishTime.setText(getString(R.string.publish_card_weibo_time,
					DatetimeUtil.toTimeString(cw.getTime())));
		WeiboContentUtil.setMessageContent(this, cw.getContent(), tvContent);

		NineGridView nineGridView = (NineGridView) findViewById(R.id.nine_grid_view);
		if (weibo.getAttachPics().size() > 0) {
			nineGridView.setVisibility(View.VISIBLE);
			// The adapter is set before setData, so the grid can build and fill its items as soon
			// as data arrives.
			nineGridView.setAdapter(nineGridImageAdapter);
			nineGridView.setData(weibo.getAttachPics());
		} else {
			nineGridView.setVisibility(View.GONE);
		}

		attachFilesView = (WeiboAttachFilesView) findViewById(R.id.attach_file_list);
		// The file section uses getTypeDataListOfDisplayTypeFile rather than getAttacheFiles, and
		// is hidden when that list is empty.
		if (weibo.getTypeDataListOfDisplayTypeFile().size() > 0) {
			attachFilesView.setVisibility(View.VISIBLE);
			attachFilesView.fillAttachFilesView(weibo.getTypeDataListOfDisplayTypeFile());
		} else {
			attachFilesView.setVisibility(View.GONE);
		}
	}

	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		int topPaddingSize = DensityUtil.dip2px(this, 2);
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.item_attach_file, null);
			tvAttachFileItem.setPadding(0, topPaddingSize, 0, topPaddingSize);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation.openAttachFile(CardWeiboDetailActivity1.this, attachFile);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * 九宫格图片适配器
	 */
	private class NineGridImageAdapter extends NineGridViewAdapter<Object> {

		/**
		 * 构造九宫格中的item
		 *
		 * @param context
		 * @return
		 */
		@Override
		protected View genItemView(Context context) {
			// A plain cropped ImageView; onDisplayItem sizes it and fills it later.
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return iv;
		}

		/**
		 * 展示实例数据
		 *
		 * @param context
		 * @param item
		 * @param t
		 */
		@Override
		protected void onDisplayItem(Context context, View item, Object t) {
			ImageView ivPic = (ImageView) item;
			// Pins the view to its current width and height as LinearLayout params.
			LinearLayout.LayoutParams rlp =
					new LinearLayout.LayoutParams(item.getWidth(), item.getHeight());
			ivPic.setLayoutParams(rlp);

			// Each grid item must be an AttachPic, as supplied from getAttachPics; the middle-size
			// thumbnail is loaded.
			AttachPic pic = (AttachPic) t;
			LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
					R.drawable.default_attach_image, (ImageView) item);
		}

		/**
		 * 点击事件
		 *
		 * @param context
		 * @param item
		 * @param index
		 * @param list
		 */
		@Override
		protected void onItemClick(Context context, View item, int index, List<Object> list) {
			super.onItemClick(context, item, index, list);

			list.get(index);

			Intent i = new Intent(context, ImageBrowserActivity.class);

			// The grid hands back a List<Object>, so each element is cast back to AttachPic to
			// build the ArrayList passed under "pics", next to the tapped "index".
			ArrayList<AttachPic> picList = new ArrayList<>();
			i.putExtra("index", index);

			//生成pic对象的集合
			for (int j = 0; j < list.size(); j++) {
				picList.add((AttachPic) list.get(j));
			}
			// The context must be an Activity for the cast on the next line.
			i.putExtra("pics", picList);

			((Activity) context).startActivity(i);
		}
	}
}

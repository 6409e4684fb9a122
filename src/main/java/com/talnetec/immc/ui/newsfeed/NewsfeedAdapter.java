/*
 * Renders a list of Newsfeed items as one of four row layouts: a headline banner, a wide cover
 * image, a single thumbnail with a summary, or up to three thumbnails. The constructor works out
 * image sizes once from the screen width, and each holder applies them when its row is first
 * inflated. getView recycles rows through holders stored as view tags, fills the row, then tags it
 * with its Newsfeed so that one shared click listener can open the detail page in
 * WebNewsfeedActivity. The headline banner and its listeners are set up on the first headline row
 * only, guarded by headelineHasInit.
 */
package com.talnetec.immc.ui.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.banner.FlyBanner;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.android.view.banner.adapter.impl.FlyBannerAdapter;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;
import com.talnetec.immc.util.ui.WebNewsfeedActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedAdapter extends ZYAdapter {

	/**
	 * View types are the item's style minus one, so style 1 is the headline, 2 the cover, 3 the
	 * single thumbnail and 4 the multiple thumbnails.
	 */
	private static final int TYPE_COVER = 1, TYPE_HEADERLINE = 0,
			TYPE_SINGLE_THUMBNAIL = 2, TYPE_MUTIPLE_THUMBNAIL = 3;

	/**
	 * Layout params are built once in the constructor and shared by every holder of the same kind.
	 */
	private RelativeLayout.LayoutParams lpHeaderline;

	private LinearLayout.LayoutParams lpThumbCommon, lpThumbCenter, lpCover;

	/**
	 * A style outside 1 to 4 gives a type that no switch in getView handles.
	 */
	@Override
	public int getItemViewType(int position) {
		return ((Newsfeed) baseModelList.get(position)).getStyle() - 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four TYPE_ constants so that recycled views are only handed back to rows
		// of the same type.
		return 4;
	}

	public NewsfeedAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);

		// Every size scales with the screen width in pixels; for example, a width of 1080 gives a
		// headline banner of 1080 by 475, since 11880 / 25 is truncated.
		int screenSize = App.getScreenWidth();
		lpHeaderline = new RelativeLayout.LayoutParams(screenSize,
				screenSize * 11 / 25);

		int thumbImageMargin = context.getResources().getDimensionPixelSize(
				R.dimen.double_common_margin_1);
		// Three thumbnails share the width, with four margins around and between them. With width
		// 1080 and margin 30, each one is (1080 - 120) / 3 = 320 wide and 320 * 6 / 7 = 274 high.
		int thumbImageWidth = (screenSize - 4 * thumbImageMargin) / 3, thumbImageHeight = thumbImageWidth * 6 / 7;

		lpThumbCommon = new LinearLayout.LayoutParams(thumbImageWidth,
				thumbImageHeight);
		lpThumbCenter = new LinearLayout.LayoutParams(thumbImageWidth,
				thumbImageHeight);
		lpThumbCenter.setMargins(thumbImageMargin, 0, thumbImageMargin, 0);

		// The cover leaves one margin on each side. With width 1080 and margin 30 it is 1020 wide
		// and 1020 * 6 / 25 = 244 high.
		lpCover = new LinearLayout.LayoutParams(screenSize - 2
				* thumbImageMargin, (screenSize - 2 * thumbImageMargin) * 6 / 25);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder0 vh0 = null;
		ViewHolder1 vh1 = null;
		ViewHolder2 vh2 = null;
		ViewHolder3 vh3 = null;
		// A new row is inflated for its type. Its holder constructor stores the holder on the
		// view, and a recycled row gives that holder back through the same tag key.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case TYPE_HEADERLINE:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_headerline, null);
				vh0 = new ViewHolder0(convertView);
				break;
			case TYPE_COVER:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_cover, null);
				vh3 = new ViewHolder3(convertView);
				break;
			case TYPE_SINGLE_THUMBNAIL:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_single_thumb, null);
				vh1 = new ViewHolder1(convertView);
				break;
			case TYPE_MUTIPLE_THUMBNAIL:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_mutiple_thumb, null);
				vh2 = new ViewHolder2(convertView);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case TYPE_HEADERLINE:
				vh0 = (ViewHolder0) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_COVER:
				vh3 = (ViewHolder3) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_SINGLE_THUMBNAIL:
				vh1 = (ViewHolder1) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_MUTIPLE_THUMBNAIL:
				vh2 = (ViewHolder2) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			}
		}
		// Only the holder for this row's type is non-null, so the fill switch below must use the
		// same type as the one above.
		Newsfeed nf = (Newsfeed) baseModelList.get(position);

		// 为item树立内容
		switch (getItemViewType(position)) {
		case TYPE_HEADERLINE:
			setupHeaderlineView(vh0.fbHeaderline, nf.getHeaderlineList(), vh0);
			// 无需为其设置点击事件，因为在它上方有一个banner控件
			convertView.setOnClickListener(null);
			break;
		case TYPE_COVER:
			vh3.tvTitle.setText(nf.getTitle());

			// Cover and single-thumbnail rows read the first picture without a check, so these
			// styles need at least one entry in pics.
			LoadImageUtil.loadImage(context, nf.getPics().get(0),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, vh3.ivCover, false, true);

			vh3.tvCommentCount.setText(context.getString(
					R.string.newsfeed_comment_count, nf.getCommentCount()));
			vh3.tvViewCount.setText(context.getString(
					R.string.newsfeed_view_count, nf.getViewCount()));

			// Each field is set on every pass, including visibility, because a recycled row still
			// shows the previous item's values.
			vh3.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);

			convertView.setOnClickListener(convertViewClickLis);
			break;
		case TYPE_SINGLE_THUMBNAIL:
			vh1.tvTitle.setText(nf.getTitle());
			vh1.tvSummary.setText(nf.getSummary());

			LoadImageUtil.loadImage(context, nf.getPics().get(0),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, vh1.ivThumb);

			vh1.tvCommentCount.setText(context.getString(
					R.string.newsfeed_comment_count, nf.getCommentCount()));
			vh1.tvViewCount.setText(context.getString(
					R.string.newsfeed_view_count, nf.getViewCount()));
			
			vh1.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);

			convertView.setOnClickListener(convertViewClickLis);
			break;
		case TYPE_MUTIPLE_THUMBNAIL:
			vh2.tvTitle.setText(nf.getTitle());

			// Each thumbnail is shown only when a picture exists for it, and hidden otherwise.
			// With two pictures, thumbs 1 and 2 load and thumb 3 is hidden. Pictures past the
			// third are ignored.
			if (nf.getPics() == null || nf.getPics().size() <= 0) {
				vh2.ivThumb1.setVisibility(View.GONE);
				vh2.ivThumb2.setVisibility(View.GONE);
				vh2.ivThumb3.setVisibility(View.GONE);
			} else {
				List<String> thumbUrlList = nf.getPics();
				int index = 0;
				vh2.ivThumb1.setVisibility(View.VISIBLE);
				LoadImageUtil.loadImage(context, thumbUrlList.get(index),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image, vh2.ivThumb1);
				index++;
				if (index < thumbUrlList.size()) {
					vh2.ivThumb2.setVisibility(View.VISIBLE);
					LoadImageUtil
							.loadImage(context, thumbUrlList.get(index),
									R.drawable.default_attach_image,
									R.drawable.default_attach_image,
									vh2.ivThumb2);
					index++;
					if (index < thumbUrlList.size()) {
						vh2.ivThumb3.setVisibility(View.VISIBLE);
						LoadImageUtil.loadImage(context,
								thumbUrlList.get(index),
								R.drawable.default_attach_image,
								R.drawable.default_attach_image, vh2.ivThumb3);
					} else {
						vh2.ivThumb3.setVisibility(View.GONE);
					}
				} else {
					vh2.ivThumb2.setVisibility(View.GONE);
					vh2.ivThumb3.setVisibility(View.GONE);
				}
			}

			vh2.tvCommentCount.setText(context.getString(
					R.string.newsfeed_comment_count, nf.getCommentCount()));
			vh2.tvViewCount.setText(context.getString(
					R.string.newsfeed_view_count, nf.getViewCount()));

			vh2.ivNewsfeedUp
					.setVisibility(nf.IsUp() ? View.VISIBLE : View.GONE);
			
			convertView.setOnClickListener(convertViewClickLis);
			break;
		}

		// ！记住绑定数据！
		convertView.setTag(R.string.convertview_clicklistener_tag, nf);

		// The row was tagged with its Newsfeed just above; convertViewClickLis reads that tag, so
		// the tag must be refreshed on every bind.
		return convertView;
	}

	// 获取校内新闻的详情页面
	private String getNewsfeedPageUrl(long newsfeedId) {
		// The URL is the detail base URL, then the id, then "/userCode/" with the current user's
		// code, then "/tenant/" with the tenant sign. It calls App.getCurrentUser(), so a current
		// user must exist.
		String newsfeedPageUrl = AppConfig.NEWSFEED_DETAIL_PAGE_URL
				+ newsfeedId + "/userCode/" + App.getCurrentUser().getCode()
				+ "/tenant/" + AppConfig.NEWSFEED_UNIQUE_SIGN;
		App.Logger.e("getNewsfeedPageUrl", newsfeedPageUrl);

		return newsfeedPageUrl;
	}

	/**
	 * Holds the comment count, view count and pinned marker that every row layout shares, and
	 * registers itself as the row's holder tag.
	 */
	private class BaseViewHolder {
		protected TextView tvCommentCount, tvViewCount;
		protected ImageView ivNewsfeedUp;

		public BaseViewHolder(View convertView) {
			tvCommentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			tvViewCount = (TextView) convertView
					.findViewById(R.id.tv_view_count);
			ivNewsfeedUp = (ImageView) convertView
					.findViewById(R.id.iv_newsfeed_up);
			convertView.setTag(R.string.convertview_viewholder_tag, this);
		}
	}

	// viewholder for the headerline view
	private class ViewHolder0 extends BaseViewHolder {

		FlyBanner fbHeaderline;

		public ViewHolder0(View convertView) {
			super(convertView);
			fbHeaderline = (FlyBanner) convertView
					.findViewById(R.id.fb_headerline);
			// The banner gets the 11/25-height params computed in the constructor.
			fbHeaderline.setLayoutParams(lpHeaderline);
		}
	}

	private class ViewHolder1 extends BaseViewHolder {
		TextView tvTitle, tvSummary;
		ImageView ivThumb;

		public ViewHolder1(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
			ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			ivThumb.setLayoutParams(lpThumbCommon);
		}
	}

	private class ViewHolder2 extends BaseViewHolder {
		TextView tvTitle;
		ImageView ivThumb1, ivThumb2, ivThumb3;

		public ViewHolder2(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

			ivThumb1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
			ivThumb1.setLayoutParams(lpThumbCommon);

			ivThumb2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
			// The middle thumbnail gets the params with side margins, which make up the spacing
			// between three thumbnails.
			ivThumb2.setLayoutParams(lpThumbCenter);

			ivThumb3 = (ImageView) convertView.findViewById(R.id.iv_thumb_3);
			ivThumb3.setLayoutParams(lpThumbCommon);
		}
	}

	private class ViewHolder3 extends BaseViewHolder {
		TextView tvTitle;
		ImageView ivCover;

		public ViewHolder3(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			ivCover.setLayoutParams(lpCover);
		}
	}

	// 校内新闻的点击事件
	private View.OnClickListener convertViewClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Newsfeed comes from the row's tag, not from a position, so recycling cannot send
			// a click to the wrong item.
			Newsfeed nf = (Newsfeed) v
					.getTag(R.string.convertview_clicklistener_tag);
			/**
			 * 用webview打开校内新闻
			 */
			Intent i = new Intent(context, WebNewsfeedActivity.class);

			String url;
			// 优先使用从api得到的链接
			if (nf.hasLink()) {
				// A link given by the item wins; otherwise the detail URL is built from its id.
				// The Newsfeed itself also travels in the intent.
				url = nf.getLink();
			} else {
				// 构造校内新闻的详情页面链接
				url = getNewsfeedPageUrl(nf.getId());
			}

			i.putExtra("url", url);
			i.putExtra("newsfeed_id", nf.getId());
			i.putExtra("title", nf.getTitle());
			i.putExtra("newsfeed", nf);
			context.startActivity(i);
		}
	};

	/**
	 * Set once the banner has been set up. It is never reset, so later headline rows reuse the
	 * banner and data from the first call.
	 */
	boolean headelineHasInit = false;

	// 设置校内新闻头条的视图
	private void setupHeaderlineView(final FlyBanner fb,
			final List<Newsfeed> headerlineList, final ViewHolder0 vh) {
		// 头条banner只初始化一次
		if (!headelineHasInit) {
			// Each headline gives one banner page: its first picture, its title, and the Newsfeed
			// as payload. A headline with no pictures fails here.
			List<BaseFlyBannerAdaper.ImageInfo> infoList = new ArrayList<BaseFlyBannerAdaper.ImageInfo>();

			for (int i = 0; i < headerlineList.size(); i++) {
				Newsfeed headerline = headerlineList.get(i);

				infoList.add(new BaseFlyBannerAdaper.ImageInfo(headerline.getPics().get(0),
						headerline.getTitle(), headerline));
			}

			// An empty headline list skips the banner setup and the first-item count fill below.
			if (infoList != null && infoList.size() != 0) {
				fb.setup(new FlyBannerAdapter(context, infoList,
						R.drawable.default_attach_image) {
					@Override
					protected void onItemClick(int position) {
						/**
						 * 用webview打开校内新闻
						 */
						Newsfeed nf = headerlineList.get(position);
						Intent i = new Intent(context,
								WebNewsfeedActivity.class);

						String url;
						// Banner clicks always build the detail URL, even when the headline has a
						// link, and unlike row clicks they do not pass the Newsfeed.
						url = getNewsfeedPageUrl(nf.getId());

						i.putExtra("url", url);
						i.putExtra("newsfeed_id", nf.getId());
						i.putExtra("title", nf.getTitle());
						context.startActivity(i);
					}
				});
			}
			// Changing the banner page updates the row's shared count and pinned views to match
			// the headline on screen. Positions index headerlineList, which is the list the pages
			// were built from.
			fb.setOnPageSelectedListener(new FlyBanner.OnPageSelectedListener() {

				@Override
				public void onPageSelected(int position) {
					Newsfeed nf = headerlineList.get(position);
					vh.tvCommentCount.setText(context.getString(
							R.string.newsfeed_comment_count,
							nf.getCommentCount()));
					vh.tvViewCount.setText(context.getString(
							R.string.newsfeed_view_count, nf.getViewCount()));

					vh.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE
							: View.GONE);
				}
			});
			
			// The first page gets no page-selected event at setup, so its counts are filled in
			// here. The size check avoids get(0) on an empty list.
			if (headerlineList.size() != 0) {
				Newsfeed nf = headerlineList.get(0);
				vh.tvCommentCount.setText(context.getString(
						R.string.newsfeed_comment_count, nf.getCommentCount()));
				vh.tvViewCount.setText(context.getString(
						R.string.newsfeed_view_count, nf.getViewCount()));

				vh.ivNewsfeedUp.setVisibility(nf.IsUp() ? View.VISIBLE
						: View.GONE);
			}
			
			// Set even when the list was empty, so a later call with headlines does not set the
			// banner up.
			headelineHasInit = true;
		}
	}
}

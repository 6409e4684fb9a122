/*
 * Shows one cropped image per headline in a ViewPager and opens the headline's page in WebActivity
 * when an image is tapped. instantiateItem builds an ImageView the first time a position is
 * requested, adds it to the container and caches it by position. destroyItem leaves views in
 * place, so a cached view is still attached when it is requested again. The image is reloaded on
 * every request.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.Headline;
import com.talnetec.immc.util.ui.WebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadlineAdapter extends PagerAdapter {

	private Context context;
	private List<Headline> newses; // 新闻图片源
	/**
	 * Keyed by page position; entries are only added, never removed, so each position keeps its
	 * first ImageView for the adapter's lifetime.
	 */
	private Map<Integer, ImageView> newsCache; // 保存图片的缓存
	private ViewGroup.LayoutParams lp =
			new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

	public HeadlineAdapter(Context context, List<Headline> newses) {
		super();
		this.context = context;
		this.newses = newses;
		newsCache = new HashMap<Integer, ImageView>();
	}

	@Override
	public int getCount() {
		return newses.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The ImageView itself is returned as the page key, so identity comparison is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * 加载图片
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = newsCache.get(position);
		Headline news = newses.get(position);

		if (iv == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Added only when first created; a cached view is already a child of the container
			// because destroyItem removes nothing.
			container.addView(iv, lp);
			newsCache.put(position, iv);

			// The headline is stored once, at creation, and the click handler reads it from the
			// tag rather than from the enclosing method.
			iv.setTag(news);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Headline news = (Headline) v.getTag();
					Intent i = new Intent(context, WebActivity.class);
					i.putExtra("url", news.getUrl());
					i.putExtra("title", news.getTitle());
					context.startActivity(i);
				}
			});
		}
		// Runs for cached and new views alike, passing R.drawable.bg for both drawable arguments.
		LoadImageUtil.loadImage(context, news.getImageUrl(), R.drawable.bg, R.drawable.bg, iv);
		return iv;
	}
}

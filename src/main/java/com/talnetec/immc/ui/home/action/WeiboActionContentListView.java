/*
 * Base list view for a post's action lists: the constructor sets the shared divider and
 * background, and subclasses read the post set through setWeibo when loading data.
 */
package com.talnetec.immc.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;

import com.talnetec.immc.R;
import com.talnetec.immc.model.Weibo;

public abstract class WeiboActionContentListView extends XXListView {
	/**
	 * Null until setWeibo is called.
	 */
	protected Weibo weibo;

	public WeiboActionContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDivider(context.getResources().getDrawable(R.drawable.weibo_detail_list_devider));
		setBackgroundResource(R.drawable.topic_item_selector1);
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}
}

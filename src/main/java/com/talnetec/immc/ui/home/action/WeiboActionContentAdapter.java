/*
 * Base for the adapters of a post's action lists; it holds the post those rows belong to and an
 * optional listener for changes in the item count.
 */
package com.talnetec.immc.ui.home.action;

import android.content.Context;

import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;

import java.util.List;

public abstract class WeiboActionContentAdapter extends ZYAdapter {
	/**
	 * Set through setWeibo before rows are bound when a subclass reads it, as the comment adapter
	 * does.
	 */
	protected Weibo weibo;
	/**
	 * May stay null; callers check it before calling onActionCountChanged.
	 */
	protected WeiboActionCountChangedListener weiboActionCountChangedListener;
	
	public WeiboActionContentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	public void setWeiboActionCountChangedListener(
			WeiboActionCountChangedListener weiboActionCountChangedListener) {
		this.weiboActionCountChangedListener = weiboActionCountChangedListener;
	}
	
	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}
	
	/**
	 * 回调接口，当列表数量变化时触发
	 */
	public interface WeiboActionCountChangedListener {
		void onActionCountChanged();
	}
}

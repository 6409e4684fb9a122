/*
 * Base footer that wraps a content view built by a subclass in a centred, full-width container and
 * turns state changes into onState callbacks. The constructor calls init, and init calls
 * genContentView. As a result, the subclass builds its view before its own constructor body or
 * field initializers have run.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.footerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;

/**
 * 
 * @功能描述：上拉加载Footer的父类，需要实现生成View内容方法和状态更新的方法
 */
public abstract class AbsFooterView extends LinearLayout {

	/* 上下文 */
	protected Context context;

	/* Footer的内容容器 */
	protected LinearLayout llContiner;

	/* 默认是Footer的驻留状态 */
	private State mState = State.NORMAL;

	public AbsFooterView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AbsFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	protected void init() {
		llContiner = new LinearLayout(context);
		llContiner.setGravity(Gravity.CENTER);
		addView(llContiner, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// genContentView runs here, during construction, and must return a view that does not
		// already have a parent.
		llContiner.addView(genContentView());
	}

	/**
	 * 在刷新状态变化的时候，更新状态；与当前状态相同时不做处理
	 * 
	 * @param state
	 *            ，更新到相应的状态
	 */
	public void setState(State state) {
		// Repeating the current state is ignored, so each callback runs once per change. The first
		// NORMAL call does nothing because mState starts as NORMAL.
		if (state == mState) {
			return;
		}
		switch (state) {
		case REFRESHING:
			onStateRefreshing();
			break;
		case NORMAL:
			onStateNormal();
			break;
		case READY:
			onStateReady();
			break;
		default:
			break;
		}
		// The state is stored after the callback, so getState called inside a callback still
		// returns the previous state.
		mState = state;
	}

	public State getState() {
		return mState;
	}

	/**
	 * 生成Footer的内容
	 */
	protected abstract View genContentView();

	/**
	 * 回到起始状态
	 */
	protected abstract void onStateNormal();

	/**
	 * 上拉到可以加载的状态
	 */
	protected abstract void onStateReady();

	/**
	 * 加载中
	 */
	protected abstract void onStateRefreshing();
}

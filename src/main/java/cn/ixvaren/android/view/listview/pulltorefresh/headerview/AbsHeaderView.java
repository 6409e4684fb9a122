/*
 * Provides the base for pull-to-refresh headers: an outer container whose height is set from
 * outside through setVisiableHeight, holding a fixed-height, centred box that carries the
 * subclass's content view. setState sends each state change to one of three subclass hooks. onPull
 * is left to subclasses to react to the pull distance.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.headerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixvaren.R;
import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;

/**
 * 
 * @功能描述：可拉动下拉刷新Header的父类，需要实现生成View内容方法、下拉方法和状态更新的方法
 */
public abstract class AbsHeaderView extends LinearLayout {

	/* 上下文 */
	protected Context context;

	/* Header的容器 */
	protected LinearLayout llContiner;

	/* 放动画的容器 */
	protected LinearLayout llAnimationContainer;

	/* 默认是Header的驻留状态 */
	private State mState = State.NORMAL;

	public AbsHeaderView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AbsHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * This runs from the constructor, so genContentView executes before subclass field
	 * initializers, and a subclass field with an initializer would overwrite what genContentView
	 * assigned to it. The outer container starts at height 0, hiding the header, and its bottom
	 * gravity keeps the box at the bottom edge as the height grows.
	 */
	protected void init() {
		llContiner = new LinearLayout(context);
		llContiner.setGravity(Gravity.BOTTOM);
		addView(llContiner, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));

		llAnimationContainer = new LinearLayout(context);
		llContiner.addView(llAnimationContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getHeaderViewSuspendHeight()));
		llAnimationContainer.setGravity(Gravity.CENTER);

		llAnimationContainer.addView(genContentView());
	}

	/**
	 * 在刷新状态、滑动的状态等变化的时候，更新状态
	 * 
	 * @param state
	 *            ，更新到相应的状态
	 */
	public void setState(State state) {
		// Repeating the current state calls no hook. Hooks run before mState changes, so getState
		// inside a hook still returns the previous state.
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
		mState = state;
	}

	/**
	 * 当用户下拉，下拉的控件外层组件布局的高度为height
	 * 
	 * @param vscrollY
	 *            ，在基类方法已经实现具体逻辑，在这里只需要根据需求来实现子类逻辑
	 */
	public abstract void onPull(float vscrollY);

	/**
	 * 生成下拉刷新控件View的内容
	 */
	protected abstract View genContentView();

	/**
	 * 下拉结束回到起始状态，由Refreshing状态触发本次方法
	 */
	protected abstract void onStateNormal();

	/**
	 * 当下拉控件的高度大于控件内置的高度时，触发次方法
	 */
	protected abstract void onStateReady();

	/**
	 * 当下拉控件的高度大于控件内置的高度，而且松开手之后，触发次方法
	 */
	protected abstract void onStateRefreshing();

	/**
	 * 设置当前下拉控件看得见的高度
	 * 
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// Negative heights are treated as 0, which fully hides the header.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llContiner
				.getLayoutParams();
		lp.height = height;
		llContiner.setLayoutParams(lp);
	}

	/**
	 * 获得当前下拉控件看得见的高度
	 * 
	 * @return，当前下拉控件看得见的高度
	 */
	public int getVisiableHeight() {
		// This reads the laid-out height, which may not reflect a setVisiableHeight call until the
		// next layout pass.
		return llContiner.getHeight();
	}

	/**
	 * 获得下拉控件的默认内置高度
	 * 
	 * @return，下拉控件的默认内置高度
	 */
	public int getHeaderViewSuspendHeight() {
		return context
				.getResources()
				.getDimensionPixelSize(R.dimen.ptrl_header_default_suspend_height);
	}

	public State getState() {
		return mState;
	}
}

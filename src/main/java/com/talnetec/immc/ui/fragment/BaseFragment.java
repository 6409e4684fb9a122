/*
 * Base class for the app's fragments. onCreate keeps the host as MainActivity when it is one, and
 * onCreateView inflates the layout from getContentViewID and optionally registers with the default
 * EventBus. onDestroyView unregisters again and then plays the slide-out animation on the root
 * view. Two static TranslateAnimations, built once from the screen width, are shared by every
 * subclass, and the hooks for cross-screen results, feedback Intents and auto refresh do nothing
 * by default.
 */
package com.talnetec.immc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.immc.App;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.MainActivity;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {
	/**
	 * Slides from x 0 to one full screen width over 300 ms; fill-after keeps the view at the end
	 * position, e.g. 1080 px to the right on a 1080 px wide screen.
	 */
	public static Animation fragmentOut = new TranslateAnimation(0, App.getScreenWidth(), 0, 0);

	public static Animation fragmentIn;

	static {

		fragmentOut.setDuration(300);
		fragmentOut.setFillEnabled(true);
		fragmentOut.setFillAfter(true);

		// Starts one screen width to the right and slides back to 0, so the view ends at its
		// normal position.
		fragmentIn = new TranslateAnimation(App.getScreenWidth(), 0, 0, 0);
		fragmentIn.setDuration(300);
	}

	/**
	 * Stays null when the host activity is not a MainActivity.
	 */
	protected MainActivity mainAct;

	protected View baseView;

	/**
	 * The cast assumes the host is a BaseActivity; getWaitView depends on it.
	 */
	protected BaseActivity getAct() {
		return ((BaseActivity) getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof MainActivity) {
			mainAct = (MainActivity) getActivity();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Subclasses opt in by overriding needRegisterEventBus; the same flag drives unregister in
		// onDestroyView, so it must return a constant. A view rebuilt from the back stack
		// registers again here.
		if (needRegisterEventBus()) {
			EventBus.getDefault().register(this);
		}
		// The layout is inflated without a parent, so it has no layout params of its own; they are
		// set next to fill the container.
		baseView = inflater.inflate(getContentViewID(), null);
		baseView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return baseView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (needRegisterEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		onDestroyViewWithAnim();
	}

	/**
	 * Falls back to getView when baseView was never set. A fragment with no layout, such as
	 * CrossFragment, overrides this because there is no view to animate.
	 */
	protected void onDestroyViewWithAnim() {
		if (baseView == null)
			baseView = getView();
		baseView.startAnimation(fragmentOut);
	}

	protected abstract int getContentViewID();

	protected boolean needRegisterEventBus() {
		return false;
	}

	/**
	 * 跨屏跳转接受回调的方法
	 * 
	 * @param bundle
	 */
	public void onFragmentResult(Bundle bundle) {
	}

	/**
	 * 向下一个Fragment传递参数
	 * 
	 * @return
	 */
	public Bundle genFragmentResult() {
		return null;
	}

	public SimpleLoadingView getWaitView() {
		return getAct().getSimpleLoadingView();
	}

	/**
	 * Looks views up inside this fragment's root rather than in the whole activity.
	 */
	public View findViewById(int resId) {
		if (baseView == null)
			baseView = getView();
		return baseView.findViewById(resId);
	}

	/**
	 * 用于回传Intent
	 * 
	 * @param data
	 */
	public void onFeedback(Intent data) {
	}

	/** 自动刷新列表数据 */
	public void autoRefresh() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

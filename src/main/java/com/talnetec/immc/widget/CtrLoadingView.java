/*
 * Loading view built on AbsLoadingView that supplies a spinning icon for the loading state and a
 * reload icon with prompt text for the error state. The rotation is built in the constructor so
 * genLoadingView can attach it. The show and hide overrides start or clear it on the icon after
 * the base class has switched states. The error text falls back to a string resource when no
 * message is given.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.AbsLoadingView;

import com.talnetec.immc.R;

public class CtrLoadingView extends AbsLoadingView {
	public static final int ID = R.id.ctr_loading_view_id;
	protected Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	protected static final int ROTATION_ANIMATION_DURATION = 1500;

	protected ImageView ivLoading;
	protected TextView tvPromptView;
	protected Animation rotateAnimation;

	public CtrLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		reloadEnable = true;

		// -1 is View.NO_ID, so a view without an id from its layout gets the shared ID, and one
		// that has an id keeps it.
		if (getId() == -1) {
			setId(ID);
		}

		initAnim();
	}

	@Override
	protected View genLoadingView() {
		// Both icons use the same 112 value passed through DensityUtil.dip2px, so the loading and
		// reload images share one size.
		int imageSize = DensityUtil.dip2px(context, 112);
		
		ivLoading = new ImageView(context);
		ivLoading.setImageResource(R.drawable.ctr_loding_icon);
		ivLoading.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
		ivLoading.setAnimation(rotateAnimation);
		
		return ivLoading;
	}

	@Override
	protected View genErrorView() {
		LinearLayout llError = new LinearLayout(context);
		llError.setOrientation(LinearLayout.VERTICAL);
		llError.setGravity(Gravity.CENTER);

		ImageView ivReload = new ImageView(context);
		ivReload.setImageResource(R.drawable.ctr_reload);
		
		int imageSize = DensityUtil.dip2px(context, 112);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imageSize, imageSize);
		llError.addView(ivReload, llp);

		tvPromptView = new TextView(context);
		// Fully opaque grey-blue text; the float overload of setTextSize takes 20 as sp.
		tvPromptView.setTextColor(0xFF87899E);
		tvPromptView.setTextSize(20);
		tvPromptView.setGravity(Gravity.CENTER);
		tvPromptView.setPadding(DensityUtil.dip2px(context, 40), DensityUtil
				.dip2px(context, 18), DensityUtil.dip2px(context, 40), 0);

		llError.addView(tvPromptView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		llError.setLayoutParams(rlp);
		return llError;
	}

	@Override
	protected void showErrorMessage(String errorMessage) {
		if (errorMessage == null) {
			// tvPromptView is created only in genErrorView, so this depends on the error view
			// having been generated first.
			tvPromptView.setText(R.string.load_failed);
		} else {
			tvPromptView.setText(errorMessage);
		}
	}

	protected void initAnim() {
		// Two full turns per 1500 ms cycle, pivoting on the image centre (0.5 of its own width and
		// height). With the linear interpolator and RESTART each repeat begins again at 0 degrees,
		// so the icon spins at a steady 480 degrees per second.
		rotateAnimation = new RotateAnimation(0.0f, 720.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void showForError(String errorMsg) {
		super.showForError(errorMsg);
		// ivLoading is assigned only in genLoadingView; clearing its animation leaves the icon
		// still while the error view shows.
		ivLoading.clearAnimation();
	}

	@Override
	public void showForLoading(String loadingMsg) {
		super.showForLoading(loadingMsg);
		ivLoading.startAnimation(rotateAnimation);
	}

	@Override
	public void hide() {
		super.hide();
		ivLoading.clearAnimation();
	}

}

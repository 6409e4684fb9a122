/*
 * Supplies a footer whose content is a single image that spins while refreshing and stands still
 * otherwise. genContentView builds the image and one reusable endless rotation. onStateRefreshing
 * starts that rotation and onStateNormal clears it, so both fields must be set by genContentView
 * before either state hook runs.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.footerview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.AbsFooterView;

public class RollingAnimationFooterView extends AbsFooterView {

	/**
	 * Length in milliseconds of one 0-to-720 degree pass, so the image turns twice every 1.2
	 * seconds.
	 */
	static final int ROTATION_ANIMATION_DURATION = 1200;

	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	private ImageView mFooterImage;

	private Animation mRotateAnimation;

	public RollingAnimationFooterView(Context context) {
		super(context);
	}

	public RollingAnimationFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View genContentView() {
		mFooterImage = new ImageView(context);
		mFooterImage.setImageResource(getRollingAnimationImageRes());
		mFooterImage.setScaleType(ImageView.ScaleType.MATRIX);

		// The pivot is half the image's own width and height, so it spins in place. With INFINITE
		// and RESTART the rotation jumps from 720 back to 0, which looks seamless because 720
		// degrees is a whole number of turns.
		mRotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(context, 6);
		lp.setMargins(margin, margin, margin, margin);
		mFooterImage.setLayoutParams(lp);
		
		return mFooterImage;
	}

	@Override
	protected void onStateNormal() {
		// Removing the animation returns the image to its unrotated look.
		mFooterImage.clearAnimation();
	}

	@Override
	protected void onStateReady() {
	}

	@Override
	protected void onStateRefreshing() {
		mFooterImage.startAnimation(mRotateAnimation);
	}

	/**
	 * Subclasses can override this to spin a different drawable.
	 */
	protected int getRollingAnimationImageRes() {
		return R.drawable.ptrl_rolling_image;
	}
}

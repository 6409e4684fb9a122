/*
 * Shows a header image that turns with the pull distance and spins continuously while refreshing.
 * onPull rotates the image through its matrix, and onStateRefreshing runs an endless 720 degree
 * animation on top of that. onStateNormal stops the animation and resets the matrix, so the next
 * pull starts from 0 degrees.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.headerview.impl;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.ixvaren.R;
import cn.ixvaren.android.view.listview.pulltorefresh.headerview.AbsHeaderView;

public class RollingAnimationHeaderView extends AbsHeaderView {

	static final int ROTATION_ANIMATION_DURATION = 1200;

	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	private ImageView mHeaderImage;

	/**
	 * This is the image's drawing matrix, which onPull rotates; the MATRIX scale type makes the
	 * image draw with it.
	 */
	private Matrix mHeaderImageMatrix;
	private float mRotationPivotX, mRotationPivotY;

	private Animation mRotateAnimation;

	public RollingAnimationHeaderView(Context context) {
		super(context);
	}

	public RollingAnimationHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View genContentView() {
		mHeaderImage = new ImageView(context);
		mHeaderImage.setImageResource(getRollingAnimationImageRes());
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);

		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

		mRotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		return mHeaderImage;
	}

	@Override
	protected void onStateNormal() {
		mHeaderImage.clearAnimation();
		if (mHeaderImageMatrix != null) {
			mHeaderImageMatrix.reset();
			mHeaderImage.setImageMatrix(mHeaderImageMatrix);
		}
	}

	@Override
	protected void onStateReady() {
	}

	@Override
	protected void onStateRefreshing() {
		mHeaderImage.startAnimation(mRotateAnimation);
	}

	@Override
	public void onPull(float vscrollY) {
		// The pivot is found once, at the image centre. While the image is still unmeasured its
		// width is 0, so the check repeats on later pulls until a real size is read.
		if (mRotationPivotX == 0) {
			mRotationPivotX = mHeaderImage.getWidth() / 2f;
			mRotationPivotY = mHeaderImage.getHeight() / 2f;
		}
		// Math.abs ignores the sign. The angle stays 0 up to 100 px of pull, grows to 180 at 200
		// px and then holds. For vscrollY = -150, pullScale is 0.75 and the angle is 360 * 0.75 -
		// 180 = 90 degrees.
		float pullScale = Math.abs(vscrollY / 200.0f);
		/* 0-180度，用图片旋转的效果 */
		float angleOfRotation = Math.max(0f,
				Math.min(180f, 360f * pullScale - 180f));
		mHeaderImageMatrix.setRotate(angleOfRotation, mRotationPivotX,
				mRotationPivotY);
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
	}

	protected int getRollingAnimationImageRes() {
		return R.drawable.ptrl_rolling_image;
	}
}

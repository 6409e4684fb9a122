/*
 * Shows an image whose background is an AnimationDrawable chosen from styled attributes, and
 * starts or stops that animation as the view is shown or hidden. The constructor picks a left or
 * right background from the orientation attribute, lets a custom resource replace it, and caches
 * the resulting drawable for show and hide.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talnetec.immc.R;

public class AudioPlayingImageView extends ImageView {
	public static final int LTR = 0;
	public static final int RTL = 1;

	/**
	 * Cast from the background in the constructor, so whichever background resource is chosen must
	 * be an animation list.
	 */
	protected AnimationDrawable animDrawable;

	public AudioPlayingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.VoicePlayingImageView);

		// index 0: orientation
		int orientation = mTypedArray.getInt(0, LTR);

		// Any orientation value other than LTR, not only RTL, gets the right-side background.
		if (orientation == LTR) {
			setBackgroundResource(R.drawable.audio_playing_left_bg);
		} else {
			setBackgroundResource(R.drawable.audio_playing_right_bg);
		}
		
		// index 1: custom animation drawable
		int animationDrawableRes = mTypedArray.getResourceId(1, -1);
		
		// -1 is the default passed to getResourceId, so when the attribute is set it replaces the
		// orientation background chosen just above.
		if(animationDrawableRes != -1)
			setBackgroundResource(animationDrawableRes);

		animDrawable = (AnimationDrawable) getBackground();

		mTypedArray.recycle();

	}

	/**
	 * 隐藏并且停止动画
	 */
	public void hide() {
		setVisibility(View.GONE);

		if (animDrawable != null && animDrawable.isRunning()) {
			animDrawable.stop();
		}
	}

	/**
	 * 显示并且播放动画
	 */
	public void show() {
		setVisibility(View.VISIBLE);

		if (animDrawable != null && !animDrawable.isRunning()) {
			animDrawable.start();
		}
	}

}

/*
 * Image view that can be shown or hidden either plainly or with a rotation animation loaded once
 * from R.anim.rotatable_imageview_anim.
 */
package com.talnetec.immc.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talnetec.immc.R;

public class RotatableImageView extends ImageView {
	
	private RotateAnimation anim;

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		init();
	}

	public RotatableImageView(Context context) {
		super(context);
	
		init();
	}
	
	private void init() {
		// Every showStartAnim call reuses this one animation, and the cast requires the resource
		// to define a rotation.
		anim = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotatable_imageview_anim);
	}
	
	public void show() {
		setVisibility(VISIBLE);
	}

	public void showStartAnim() {
		setVisibility(VISIBLE);
		startAnimation(anim);
	}
	
	public void hide() {
		setVisibility(GONE);
	}
	
	public void hideFinishAnim() {
		setVisibility(GONE);
		// hide() leaves any animation attached to the view, whereas this method also clears it.
		clearAnimation();
	}
}

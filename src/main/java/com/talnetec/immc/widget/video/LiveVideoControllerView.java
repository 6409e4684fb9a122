/*
 * Horizontal bar of image toggles over a video: switch camera and danmaku on the left, and
 * expand/collapse pushed to the right edge by a weighted spacer. Each click flips that button's
 * selected state, reports it to the callback and then hides the whole bar. setWillExpand and
 * setWillShowDanmaku set the selected states from outside without any callback, and show reveals
 * the bar, making the left pair visible or invisible according to setNeedControlCameraAndDanmaku.
 */
package com.talnetec.immc.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnetec.immc.R;

/**
 * 视频控制区（全屏 缩小 切换摄像头 弹幕的显隐切换等控制）
 */
public class LiveVideoControllerView extends LinearLayout {
	private Context context;
	private ImageView ivReverseCamera;
	private ImageView ivDanmakuShowOrHide;
	private ImageView ivExpandOrCollapse;
	/**
	 * Read only inside show, so it takes effect the next time show is called.
	 */
	private boolean needControlCameraAndDanmaku;
	
	public LiveVideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x00000000);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.double_common_margin);
		// One params object serves all three icons: a left margin of double_common_margin and no
		// other margin.
		lp.setMargins(margin, 0, 0, 0);
		//切换摄像头
		ivReverseCamera = new ImageView(context);
		ivReverseCamera.setImageResource(R.drawable.live_record_video_reverse_camera_selector);
		addView(ivReverseCamera, lp);
		ivReverseCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected state drives the selector drawable; the camera callback carries no
				// state of its own.
				ivReverseCamera.setSelected(!ivReverseCamera.isSelected());
				
				if(callback != null) {
					callback.onClickReverseCameraController();
				}
				// The bar hides itself after every action, as do the other two buttons.
				hide();
			}
		});
		//弹幕的显隐
		ivDanmakuShowOrHide = new ImageView(context);
		ivDanmakuShowOrHide.setImageResource(R.drawable.danmaku_selector);
		addView(ivDanmakuShowOrHide, lp);
		ivDanmakuShowOrHide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivDanmakuShowOrHide.setSelected(!ivDanmakuShowOrHide.isSelected());
				
				if(callback != null) {
					// The state passed is the one after the flip: an unselected button that is
					// clicked reports true.
					callback.onClickDanmakuController(ivDanmakuShowOrHide.isSelected());
				}
				hide();
			}
		});
		
		View v = new View(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, 
				LayoutParams.WRAP_CONTENT);
		// Width 0 with weight 1 lets the spacer take all leftover width, so the expand button
		// lands at the right end of the row.
		lp1.weight = 1f;
		addView(v, lp1);
		//全屏 缩小
		ivExpandOrCollapse = new ImageView(context);
		ivExpandOrCollapse.setImageResource(R.drawable.collapse_and_expand_selector);
		addView(ivExpandOrCollapse, lp);
		ivExpandOrCollapse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivExpandOrCollapse.setSelected(!ivExpandOrCollapse.isSelected());
				
				if(callback != null) {
					// Like the danmaku button, reports the new selected state, so true means
					// expand.
					callback.onClickExpandOrCollapseController(ivExpandOrCollapse.isSelected());
				}
				hide();
			}
		});
	}
	
	/**
	 * 设置全屏 缩小按钮的当前选中状态
	 * @param willExpand	true 点击后 放大至全屏
	 */
	public void setWillExpand(boolean willExpand) {
		// Only changes the selected state; the callback is not notified.
		ivExpandOrCollapse.setSelected(willExpand);
	}
	
	/**
	 * 设置弹幕按钮的当前选中状态
	 * @param willShowDanmaku	true 点击后 显示弹幕
	 */
	public void setWillShowDanmaku(boolean willShowDanmaku) {
		ivDanmakuShowOrHide.setSelected(willShowDanmaku);
	}
	
	private LiveVideoControllerCallback callback;
	public interface LiveVideoControllerCallback {
		public void onClickExpandOrCollapseController(boolean willExpand);
		public void onClickDanmakuController(boolean willShow);
		public void onClickReverseCameraController();
	}
	
	public void setCallback(LiveVideoControllerCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 是否显示切换摄像头和弹幕显隐控制按钮
	 * @param needControlCameraAndDanmaku
	 */
	public void setNeedControlCameraAndDanmaku(boolean needControlCameraAndDanmaku) {
		this.needControlCameraAndDanmaku = needControlCameraAndDanmaku;
	}
	

	
	public void show() {
		setVisibility(View.VISIBLE);
		if(needControlCameraAndDanmaku) {
			ivReverseCamera.setVisibility(View.VISIBLE);
			ivDanmakuShowOrHide.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps their width in the row while hiding them.
			ivReverseCamera.setVisibility(View.INVISIBLE);
			ivDanmakuShowOrHide.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
}

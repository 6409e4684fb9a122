/*
 * Full-size overlay for a live video room that shows one state at a time: a centered spinner for
 * loading or buffering, a centered begin button before a broadcast, or a message panel with an
 * optional retry button for errors. Every public showFor method funnels into the private show,
 * which makes the overlay visible, sets its background color and picks which child is shown. hide
 * makes the whole overlay gone. Clicks on retry and begin are forwarded to the callback given to
 * setCallBack, if one is set.
 */
package com.talnetec.immc.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.R;

//加载    buffer提示      用于创建	结束后等		
//继续提示
public class LiveRoomPromptView extends RelativeLayout {
	/**
	 * Kept so init can build the children and so the int overloads of showForError can resolve
	 * string ids.
	 */
	private Context context;
	private ProgressBar pb;
	
	private LinearLayout llPromptControllerContainer;
	private TextView tvPromptInfo;
	private TextView tvBack;
	private TextView tvRetry;
	private TextView tvBegin;
	
	public LiveRoomPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Starts opaque black; each later call to show replaces this color.
		setBackgroundColor(0xff000000);
		
		// Must run after context is stored, because every child view is built from it.
		init();
	}

	private void init() {
		LayoutParams lpCenterParent = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The same centered params are used for both the spinner and the begin button, so each
		// sits in the middle of the overlay.
		lpCenterParent.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		pb = new ProgressBar(context);
		pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.live_room_prompt_view_progressbar));
		// Hidden until a loading or buffering state asks for it.
		pb.setVisibility(View.GONE);
		addView(pb, lpCenterParent);
		
		llPromptControllerContainer = new LinearLayout(context);
		llPromptControllerContainer.setOrientation(LinearLayout.VERTICAL);
		llPromptControllerContainer.setGravity(Gravity.CENTER);
		int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.common_margin);
		llPromptControllerContainer.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		// The message panel fills the overlay and centers its content through its gravity.
		addView(llPromptControllerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		
		tvPromptInfo = new TextView(context);
		tvPromptInfo.setGravity(Gravity.CENTER);
		tvPromptInfo.setTextColor(0xffffffff);
		tvPromptInfo.setTextSize(16f);
		llPromptControllerContainer.addView(tvPromptInfo, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		LinearLayout llBtnContainer = new LinearLayout(context);
		llBtnContainer.setGravity(Gravity.CENTER);
		llBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(paddingSize, paddingSize, paddingSize, paddingSize);
		llPromptControllerContainer.addView(llBtnContainer, lp);
		
		// paddingSize is reused from here on as 10dp: the horizontal padding of both buttons and
		// the gap to the right of retry.
		paddingSize = DensityUtil.dip2px(context, 10);
		int height = DensityUtil.dip2px(context, 30);
		tvRetry = new TextView(context);
		tvRetry.setGravity(Gravity.CENTER);
		tvRetry.setTextColor(0xffffffff);
		tvRetry.setTextSize(16f);
		tvRetry.setText(R.string.retry);
		tvRetry.setBackgroundResource(R.drawable.live_prompt_btn_bg);
		tvRetry.setPadding(paddingSize, 0, paddingSize, 0);
		LinearLayout.LayoutParams lpRetry = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lpRetry.setMargins(0, 0, paddingSize, 0);
		llBtnContainer.addView(tvRetry, lpRetry);
		tvRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, the click does nothing.
				if(callBack != null) {
					callBack.onClickRetry();
				}
			}
		});
		
		tvBegin = new TextView(context);
		tvBegin.setGravity(Gravity.CENTER);
		tvBegin.setTextColor(0xffffffff);
		tvBegin.setTextSize(16f);
		tvBegin.setText(R.string.begin_live);
		tvBegin.setBackgroundResource(R.drawable.live_prompt_btn_bg);
		tvBegin.setPadding(paddingSize, 0, paddingSize, 0);
		// The begin button is a direct child of the overlay rather than of the message panel, so
		// it can be shown while the panel is gone.
		addView(tvBegin, lpCenterParent);
		tvBegin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callBack != null) {
					callBack.onClickBegin();
				}
			}
		});
	}
	
	/**
	 * 
	 * @param showLoadingProgressBar	显示加载框
	 * @param showBeforePlayIcon	开始直播前的视图
	 * @param needShowRetryBtn	信息视图内是否显示重试按钮
	 * @param promptMsg	信息
	 * @param backgroundColor	背景色（缓冲时为半透明背景）
	 */
	private void show(boolean showLoadingProgressBar, boolean showBeforePlayIcon,
			boolean needShowRetryBtn, String promptMsg, int backgroundColor) {
		// Order of precedence: the spinner flag wins over the begin flag, and only when both are
		// false is the message panel shown. For example showForBuffering passes true first, so
		// only the spinner appears, over a 0x33000000 background.
		setVisibility(View.VISIBLE);
		setBackgroundColor(backgroundColor);
		
		if(showLoadingProgressBar) {	//loading
			pb.setVisibility(View.VISIBLE);
			tvBegin.setVisibility(View.GONE);
			llPromptControllerContainer.setVisibility(View.GONE);
		} else {
			if(showBeforePlayIcon) {
				pb.setVisibility(View.GONE);
				tvBegin.setVisibility(View.VISIBLE);
				llPromptControllerContainer.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.GONE);
				tvBegin.setVisibility(View.GONE);
				llPromptControllerContainer.setVisibility(View.VISIBLE);
				
				// Both branches set retry's visibility, because the same view persists between
				// calls and would otherwise keep the state from an earlier error.
				if(needShowRetryBtn) {
					tvRetry.setVisibility(View.VISIBLE);
				} else {
					tvRetry.setVisibility(View.GONE);
				}
				
				// The message is applied only in this branch; in the other two states the panel is
				// gone and its old text is left untouched.
				tvPromptInfo.setText(promptMsg);
			}
		}
	}
	
	/**
	 * 在loading时要显示的信息
	 */
	public void showForLoading() {
		show(true, false, false, null, 0xff000000);
	}
	
	/**
	 * 在buffering时要显示的信息
	 */
	public void showForBuffering() {
		// Alpha 0x33 is 51 of 255, a faint black layer, so the video stays visible behind the
		// spinner while buffering.
		show(true, false, false, null, 0x33000000);
	}
	
	/**
	 * 在开始开播前要显示的信息
	 */
	public void showForBegin() {
		show(false, true, false, null, 0xff000000);
	}
	
	/**
	 * 在错误时要显示的信息（不带有重试按钮）
	 * @param promptMsg	要提示的信息
	 */
	public void showForError(String promptMsg) {
		show(false, false, false, promptMsg, 0xff000000);
	}
	
	/**
	 * 在错误时要显示的信息（不带有重试按钮）
	 * @param promptMsgId	要提示的信息
	 */
	public void showForError(int promptMsgId) {
		// The id must name a string resource, since it is resolved through context.getString
		// before show is called.
		show(false, false, false, context.getString(promptMsgId), 0xff000000);
	}
	
	/**
	 * 在错误时要显示的信息（带有重试按钮）
	 * @param promptMsg	要提示的信息
	 */
	public void showForErrorWithRetry(String promptMsg) {
		show(false, false, true, promptMsg, 0xff000000);
	}
	
	/**
	 * 在错误时要显示的信息（带有重试按钮）
	 * @param promptMsgId	要提示的信息
	 */
	public void showForErrorWithRetry(int promptMsgId) {
		show(false, false, true, context.getString(promptMsgId), 0xff000000);
	}
	
	public void hide() {
		// GONE removes the overlay from layout; its children keep their last visibility until the
		// next show resets them.
		setVisibility(View.GONE);
	}
	
	/**
	 * Receives clicks from the retry and begin buttons; may be null.
	 */
	private LiveRoomPromptViewCallBack callBack;
	public interface LiveRoomPromptViewCallBack {
		public void onClickRetry();
		public void onClickBegin();
		public void onClickBack();
	}
	
	public void setCallBack(LiveRoomPromptViewCallBack callBack) {
		this.callBack = callBack;
	}
	
	public void setBeginBtnText(int textId) {
		// Replaces the default begin_live label; takes a string resource id.
		tvBegin.setText(textId);
	}
}

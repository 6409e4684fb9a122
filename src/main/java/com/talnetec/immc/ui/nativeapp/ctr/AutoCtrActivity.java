/*
 * Loading screen for automatic roll call: it reads the Course passed as the "course" extra, spins
 * an indicator, and runs CtrBiz.autoCtr for that course in a BizDataAsyncTask. On success the
 * returned list and the course go to AutoCtrProcessActivity and this screen finishes. On any
 * failure the content is hidden and the CtrLoadingView shows an error whose reload runs the same
 * request again. Leaving by the cancel button or Back needs confirmation, and onDestroy cancels
 * the last task started.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AutoCtrActivity extends BaseActivity {

	private Course course;
	private CtrLoadingView loadingView;
	private BizDataAsyncTask<List<BaseModel>> autoCtrTask;
	private View content;
	static final int ROTATION_ANIMATION_DURATION = 5000;
	private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	private ImageView ivLoading;
	private Animation mRotateAnimation;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_ctr);
		llContentContainer.setBackgroundColor(0xf2ffffff);
		init();
	}
	
	private void init() {
		course = (Course) getIntent().getSerializableExtra("course");
		// Two full turns about the view's centre per 5000 ms cycle at constant speed; because 720
		// is a multiple of 360, restarting each cycle from 0 gives no visible jump.
		mRotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		content = findViewById(R.id.ll);
		loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		ivLoading=(ImageView)findViewById(R.id.iv_loading);
		ivLoading.startAnimation(mRotateAnimation);
		// Each reload builds a new task and overwrites autoCtrTask, so onDestroy can only cancel
		// the most recent one.
		loadingView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				autoCtr();
			}
		});
		autoCtr();
	}
	
	private void autoCtr() {
		autoCtrTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The error callbacks hide the content, so a retry must show it again before
				// loading.
				content.setVisibility(View.VISIBLE);
				loadingView.showForLoading();
			}
			
			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				Intent i = new Intent(AutoCtrActivity.this, AutoCtrProcessActivity.class);
				// putExtra needs a Serializable, hence the ArrayList cast; a List of any other
				// class returned by autoCtr would throw ClassCastException here.
				i.putExtra("unattened_students", (ArrayList<BaseModel>)result);
				i.putExtra("course", course);
				startActivity(i);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
				// Finishing removes this loading screen from the back stack, so leaving the next
				// screen does not return here.
				finish();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				return CtrBiz.autoCtr(course.getId());
			}
			
			@Override
			protected void onNetworkNotAvailable() {
				content.setVisibility(View.GONE);
				loadingView.showForError(R.string.network_not_available);
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				// Business failures and other exceptions both show the generic error; only
				// no-network and timeout carry a specific message.
				super.onExecuteFailure(failure);
				content.setVisibility(View.GONE);
				loadingView.showForError();
			}
			
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				content.setVisibility(View.GONE);
				loadingView.showForError();
			}
			
			@Override
			protected void onOperationTimeout() {
				content.setVisibility(View.GONE);
				loadingView.showForError(R.string.msg_opreation_timeout);
			}
		};
		autoCtrTask.execute();
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			new PromptOkCancel(this) {
				
				@Override
				protected void onOk() {
					back();
				}
			}.show(R.string.prompt, R.string.prompt_cancel_auto_ctr);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		new PromptOkCancel(this) {
			
			@Override
			protected void onOk() {
				back();
			}
		}.show(R.string.prompt, R.string.prompt_cancel_auto_ctr);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(autoCtrTask != null) {
			// Passing true also asks to interrupt a doExecute that is already running.
			autoCtrTask.cancel(true);
		}
	}
	
	private void back() {
		// Finishing first and then overriding the transition plays a slide-down exit instead of
		// the default one.
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}

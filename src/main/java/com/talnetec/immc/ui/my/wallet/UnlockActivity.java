/*
 * Checks a drawn pattern against the current user's stored gesture password, keeping the remaining
 * tries and the lock start time in AppLocalCache so they outlast this screen. onPatternDetected
 * checks the lock, compares the encoded pattern, then resets the count and moves on, or counts a
 * miss; checkLocked applies or lifts the lock. The forgot flow checks the login password on the
 * server before clearing the lock and opening LockSetupActivity.
 */
package com.talnetec.immc.ui.my.wallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.my.wallet.event.GesturePasswordStatusEvent;
import com.talnetec.immc.util.Des3Util;
import com.talnetec.immc.widget.LockPatternView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 输入手势密码解锁钱包。extra "action" 为 LockSetupActivity.ACTION_MODIFY 时解锁后去修改手势密码；
 * 否则按 "next_action"（1 钱包首页，2 付款码）进入。连续输错 5 次后锁定 30 分钟，可凭登录密码重设手势密码。
 */
@SuppressLint("HandlerLeak")
public class UnlockActivity extends BaseHeaderActivity implements LockPatternView.OnPatternListener {
	public static final int NEXT_ACTION_WALLET = 1;
	public static final int NEXT_ACTION_PAY_CODE = 2;
	/** 可输入次数 */
	private static final int MAX_INPUT_TIMES = 5;
	/** 输错次数用完后的锁定时长：30 分钟 */
	private static final long LOCKED_INTERVAL = 30 * 60 * 1000;
	private static final int WHAT_CLEAR_PATTERN = 1;

	private LockPatternView lockPatternView;
	private TextView tvPrompt;
	private Animation shakXAnim;
	private int action;
	private int nextAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock);
		// action defaults to 0 and next_action to the wallet, so a plain start unlocks into
		// WalletActivity.
		action = getIntent().getIntExtra("action", 0);
		nextAction = getIntent().getIntExtra("next_action", NEXT_ACTION_WALLET);
		setHeaderCenterTextRes(R.string.input_gesture_pwd);

		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		shakXAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x1);
		// Runs on every start, so a lock begun earlier still blocks input when the screen reopens.
		checkLocked();
	}

	/** 仍在锁定期内时禁止输入 */
	private boolean checkLocked() {
		long lockedTime = AppLocalCache.getGestureLockLockedTime();
		// A stored time of 0 means no lock; locked at T, a check at T plus 10 minutes gives
		// 600,000 ms, below 1,800,000, so input stays off.
		if (lockedTime != 0 && System.currentTimeMillis() - lockedTime < LOCKED_INTERVAL) {
			lockPatternView.disableInput();
			tvPrompt.setText(R.string.gesture_pwd_locked);
			tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
			return true;
		}
		if (lockedTime != 0) {
			// 锁定期已过：恢复可输入次数
			AppLocalCache.saveGestureLockLockedTime(0);
			AppLocalCache.saveGestureCanInputTimes(MAX_INPUT_TIMES);
		}
		lockPatternView.enableInput();
		return false;
	}

	/**
	 * The start, clear and cell-added callbacks need no action; only a finished pattern is
	 * checked.
	 */
	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Checked again on each pattern, as the lock may have started or ended while the screen
		// stayed open.
		if (checkLocked()) {
			lockPatternView.clearPattern();
			return;
		}
		// The stored password is kept in encoded form, so the drawn pattern is turned into a
		// string and encoded the same way before comparing.
		String input = Des3Util.encode(LockPatternView.patternToString(pattern));
		if (input.equals(App.getCurrentUser().getGesturePwd())) {
			AppLocalCache.saveGestureCanInputTimes(MAX_INPUT_TIMES);
			// Records the time of this unlock in AppLocalCache.
			AppLocalCache.saveGesturePasswordTimeOut(System.currentTimeMillis());
			goNext();
		} else {
			// Counts down from the stored value: from 5 a first miss leaves 4, which the prompt
			// shows, and the fifth miss reaches 0 and starts the lock; <= 0 also covers a count
			// already at 0 or below.
			int times = AppLocalCache.getGestureCanInputTimes() - 1;
			AppLocalCache.saveGestureCanInputTimes(times);
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			if (times <= 0) {
				AppLocalCache.saveGestureLockLockedTime(System.currentTimeMillis());
				checkLocked();
			} else {
				tvPrompt.setText(getString(R.string.gesture_pwd_wrong_times, times));
				tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
			}
			tvPrompt.startAnimation(shakXAnim);
			// The wrong pattern stays on screen for 700 ms before the handler clears it.
			handler.sendEmptyMessageDelayed(WHAT_CLEAR_PATTERN, 700);
		}
	}

	private void goNext() {
		Intent intent;
		// The modify action wins over next_action; finish drops this screen so back does not
		// return to it.
		if (action == LockSetupActivity.ACTION_MODIFY) {
			intent = new Intent(this, LockSetupActivity.class);
			intent.putExtra("action", LockSetupActivity.ACTION_MODIFY);
		} else if (nextAction == NEXT_ACTION_PAY_CODE) {
			intent = new Intent(this, PayCodeActivity.class);
		} else {
			intent = new Intent(this, WalletActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_forget_pwd) {
			forgetPwd();
		}
	}

	/** 忘记手势密码：校验登录密码后重新设置手势密码 */
	private void forgetPwd() {
		final EditText edtPwd = new EditText(this);
		edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edtPwd.setHint(R.string.input_login_pwd);
		// The dialog closes on either button, so an empty password only shows a prompt and the
		// user must reopen the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.forget_gesture_pwd).setView(edtPwd)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pwd = edtPwd.getText().toString();
						if (StringUtil.isEmpty(pwd)) {
							App.Logger.t(UnlockActivity.this, R.string.input_login_pwd);
							return;
						}
						checkLoginPassword(pwd);
					}
				}).show();
	}

	private void checkLoginPassword(final String pwd) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WalletBiz.checkLoginPassword(pwd);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Only after the server accepts the password are the lock and count cleared, and
				// next_action is passed on to LockSetupActivity.
				AppLocalCache.saveGestureLockLockedTime(0);
				AppLocalCache.saveGestureCanInputTimes(MAX_INPUT_TIMES);
				Intent intent = new Intent(UnlockActivity.this, LockSetupActivity.class);
				intent.putExtra("action", LockSetupActivity.ACTION_MODIFY);
				intent.putExtra("next_action", nextAction);
				startActivity(intent);
				finish();
			}
		}.execute();
	}

	/**
	 * Delays clearing the pattern so the wrong state can be seen; only WHAT_CLEAR_PATTERN is
	 * handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_CLEAR_PATTERN) {
				lockPatternView.clearPattern();
			}
		}
	};

	@Override
	protected void onClickHeaderLeft() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the header's left button come here, so every exit without
		// unlocking posts this event before closing.
		EventBus.getDefault().post(new GesturePasswordStatusEvent(true));
		finish();
	}
}

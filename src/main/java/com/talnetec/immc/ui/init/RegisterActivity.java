/*
 * Collects account, verification code, user name and password, requests a mobile verification code
 * with a 60-second resend lockout, then registers the user in a background task. Clicks are routed
 * through onClick to requestVerficationCode or register, and each of these runs checkForm first. A
 * successful registration obtains an access token and the user's info, caches them through App and
 * opens MainActivity. countdownHandler and the two tasks outlive single calls, and onDestroy shuts
 * them down.
 */
package com.talnetec.immc.ui.init;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.TrustAppBiz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.MainActivity;

/**
 * The countdown Handler is an anonymous inner class that holds a reference to this activity, and
 * that is what this lint suppression covers.
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {

	private Button btnFecthVerifyCode;
	private EditText edtVerifyCode;
	private EditText edtAccount;
	private EditText edtPwd;
	private EditText edtPwdRepeat;
	private EditText edtUserName;
	/**
	 * Seconds left before the verification-code button is enabled again; it is set to 60 when a
	 * code is requested and drops by one on each handler tick.
	 */
	private int countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	private void init() {
		Button applyRegister = (Button) findViewById(R.id.btn_apply_register);
		applyRegister.setOnClickListener(this);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtPwd = (EditText) findViewById(R.id.edt_password);
		edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);
		edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		btnFecthVerifyCode.setOnClickListener(this);

		// The launching screen may prefill the account and password through the "account" and
		// "password" extras; if an extra is absent, its field stays empty.
		Intent intent = getIntent();
		if (intent.hasExtra("account")) {
			edtAccount.setText(intent.getStringExtra("account"));
		}

		if (intent.hasExtra("password")) {
			edtPwd.setText(intent.getStringExtra("password"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_fecth_verify_code:
			requestVerficationCode();
			break;
		case R.id.btn_apply_register:
			register();
			break;
		}
	}

	/**
	 * Checks the trimmed fields in a fixed order and stops at the first failure, showing that
	 * field's message and focusing it. With onlyCheckForVerificationCode true, only a non-empty
	 * account is required. Returns true only when every required check passes.
	 */
	private boolean checkForm(boolean onlyCheckForVerificationCode) {
		boolean valid = false;

		String account = edtAccount.getText().toString().trim();
		String password = edtPwd.getText().toString().trim();
		String passwordRepeat = edtPwdRepeat.getText().toString().trim();
		String verificationCode = edtVerifyCode.getText().toString().trim();
		String userName = edtUserName.getText().toString().trim();

		if (StringUtil.isEmpty(account)) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
		} else if (onlyCheckForVerificationCode) {
			valid = true;
		} else if (StringUtil.isEmpty(verificationCode)) {
			App.Logger.t(this, R.string.msg_verification_code_empty);
			edtVerifyCode.requestFocus();
		} else if (StringUtil.isEmpty(userName)) {
			App.Logger.t(this, R.string.msg_user_name_empty);
			edtUserName.requestFocus();
		} else if (StringUtil.isEmpty(password)) {
			App.Logger.t(this, R.string.msg_password_empty);
			edtPwd.requestFocus();
		} else if (edtPwd.getText().toString().trim().length() < 6
				|| edtPwd.getText().toString().trim().length() > 20) {
			App.Logger.t(this, R.string.msg_pwd_out_range);
			edtPwd.requestFocus();
		} else if (!password.equals(passwordRepeat)) {
			App.Logger.t(this, R.string.msg_password_not_same);
			edtPwdRepeat.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}

	private void requestVerficationCode() {
		SoftInputUtil.hideSoftKeyboard(edtAccount);

		if (checkForm(true)) {
			// The code request runs asynchronously while the button is locked and the countdown
			// starts; if the request fails, onExecuteFailure ends the countdown early.
			doRequestVerficationCode();
			countdown = 60;
			btnFecthVerifyCode.setClickable(false);
			btnFecthVerifyCode
					.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
			// Posts the first tick at once, so the button shows "60s" immediately.
			countdownHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Each message shows the current count, lowers it by one and schedules itself again one second
	 * later until the count reaches 0. Starting from 60, the button reads 60s down to 1s. The tick
	 * that shows 1s brings the count to 0 and restores the button's clickability, background and
	 * label.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btnFecthVerifyCode.setText(countdown + "s");
			countdown--;

			if (countdown == 0) {
				btnFecthVerifyCode.setClickable(true);
				btnFecthVerifyCode
						.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				btnFecthVerifyCode.setText(R.string.fetch_verify_code);
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Kept in a field so that onDestroy can cancel a request that is still running.
	 */
	BizDataAsyncTask<String> verifCodeTask = null;

	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>() {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// The User is built from the entered account and password, and sendMobileVerify
				// receives its getCode value.
				User user = new User(edtAccount.getText().toString().trim(),
						edtPwd.getText().toString().trim());

				return TrustAppBiz.sendMobileVerify(user.getCode());
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// The returned string is written straight into the verification code field.
				edtVerifyCode.setText(result);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Removing the queued ticks stops the countdown. The following lines return the
				// button to the same clickable idle state that a full countdown ends in.
				countdownHandler.removeMessages(0);
				btnFecthVerifyCode.setClickable(true);
				btnFecthVerifyCode
						.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				btnFecthVerifyCode.setText(R.string.fetch_verify_code);
			}

		};

		verifCodeTask.execute();
	}

	private void register() {
		// Full validation runs first, and nothing is sent unless every field passes.
		if (checkForm(false)) {
			SoftInputUtil.hideSoftKeyboard(edtAccount);
			doRegister();
		}
	}

	private BizDataAsyncTask<Auth> registerTask;

	private void doRegister() {
		// getSimpleLoadingView is passed to the task's constructor; doExecute makes three calls in
		// sequence.
		registerTask = new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {

			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				String account = edtAccount.getText().toString().trim();
				String password = edtPwd.getText().toString().trim();
				String userName = edtUserName.getText().toString().trim();
				String verificationCode = edtVerifyCode.getText().toString()
						.trim();

				User user = new User(account, password);
				user.setUserName(userName);

				// The order matters: the account is registered before a token is requested with
				// the same credentials, and the token is then needed to fetch the user's info. An
				// exception from any step skips the steps after it.
				TrustAppBiz.register(user, verificationCode);

				Token token = Oauth2Biz.accessToken(user);
				user = UserBiz.getUserInfo(token.getAccessToken());

				// The user fetched with the token replaces the locally built one, so the Auth
				// pairs the access token with the fetched user record.
				return new Auth(token.getAccessToken(), user);
			}

			@Override
			protected void onExecuteSucceeded(Auth result) {
				cacheAuthInfo(result);
				Intent intent = new Intent(RegisterActivity.this,
						MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity in the task, and
				// finish closes this screen so Back does not return to registration.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

		};

		registerTask.execute();
	}

	private void cacheAuthInfo(Auth auth) {
		App.cacheAuthInfo(auth, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued ticks stops the handler from updating the button after the activity is
		// destroyed, and cancel(true) is called on each task that was started.
		if (countdownHandler != null) {
			countdownHandler.removeMessages(0);
		}
		if (verifCodeTask != null) {
			verifCodeTask.cancel(true);
		}
		if (registerTask != null) {
			registerTask.cancel(true);
		}
	}
}

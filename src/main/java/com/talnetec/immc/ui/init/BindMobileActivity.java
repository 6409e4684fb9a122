/*
 * Lets a signed-in user attach a mobile number. The user requests an SMS code and types it in,
 * then a background task binds the number, updates the cached user and posts events to other
 * screens. Requesting a code also starts a 60-second lock on the request button. The shared
 * countdown field is decremented only inside countdownHandler. The intent's "key_boolean" extra
 * controls whether the logout link shows and whether MainActivity opens after a successful bind.
 */
package com.talnetec.immc.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TrustAppBiz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostBindMobileEvent;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;

import de.greenrobot.event.EventBus;

public class BindMobileActivity extends BaseActivity {
    private EditText edtMobile;
    private EditText edtVerifyCode;
    private Button btnFecthVerifyCode;

    private BizDataAsyncTask<Void> bindTask;
    BizDataAsyncTask<String> verifCodeTask = null;

    /**
     * Read once in onCreate. When true, a successful bind opens MainActivity before finishing, and
     * together with AppConfig.IS_FORCIBLE_BIND_MOBILE it makes the logout link visible.
     */
    private boolean needStartMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        // Must be read before init(), which uses it to decide the logout link's visibility.
        needStartMainActivity = getIntent().getBooleanExtra("key_boolean", false);

        init();
    }

    private void init() {
        findViewById(R.id.btn_bind).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
        btnFecthVerifyCode.setOnClickListener(this);

        TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
        if (AppConfig.IS_FORCIBLE_BIND_MOBILE && needStartMainActivity) {
            tvLogout.setVisibility(View.VISIBLE);
        } else {
            tvLogout.setVisibility(View.GONE);
        }
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                bind();
                break;
            case R.id.btn_fecth_verify_code:
                requestVerficationCode();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_logout:
                // The stored user is cleared before the login screen opens, so nothing of the
                // current account is left when this screen finishes.
                UserDao.getInstance().clearUser();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the trimmed mobile field is non-empty and, unless
     * onlyCheckForVerificationCode is true, the trimmed code field is non-empty too. On a failed
     * check it shows a message, focuses the offending field and returns false. Example: mobile "x"
     * with an empty code gives true when the flag is true, which is the request-code path, and
     * false when it is false, which is the bind path. Text of only spaces counts as empty.
     */
    private boolean checkForm(boolean onlyCheckForVerificationCode) {
        String mobile = edtMobile.getText().toString().trim();
        String verificationCode = edtVerifyCode.getText().toString().trim();
        // 验证手机号
        if (StringUtil.isEmpty(mobile)) {
            App.Logger.t(this, R.string.bind_mobile_hint_mobile);
            edtMobile.requestFocus();
        }
        // 如果不是仅验证手机号
        else if (!onlyCheckForVerificationCode) {
            // 验证验证码
            if (StringUtil.isEmpty(verificationCode)) {
                App.Logger.t(this, R.string.msg_verification_code_empty);
                edtVerifyCode.requestFocus();
            } else {
                return true;
            }
        }
        // 仅验证手机号，验证通过
        else {
            return true;
        }

        return false;
    }

    private void requestVerficationCode() {
        SoftInputUtil.hideSoftKeyboard(edtMobile);

        // The countdown starts as soon as the request task is launched, not when it succeeds, so
        // the button stays locked while the request is in flight. onExecuteFailure undoes this.
        if (checkForm(true)) {
            doRequestVerficationCode();

            // Trace: messages at 0, 1, … 59 seconds show "60s" down to "1s". The one showing "1s"
            // decrements to 0 and restores the button text at once, so the lock lasts about 59
            // seconds.
            countdown = 60;
            btnFecthVerifyCode.setClickable(false);
            btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
            // Uses what=0, the same code onExecuteFailure passes to removeMessages, so a failure
            // can cut the tick chain.
            countdownHandler.sendEmptyMessage(0);
        }
    }

    private void doRequestVerficationCode() {
        verifCodeTask = new BizDataAsyncTask<String>() {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                // The mobile is read from the field when the task runs rather than captured at
                // click time.
                String mobile = edtMobile.getText().toString().trim();

                return TrustAppBiz.sendMobileVerify(mobile);
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The returned string is not used. Success only shows a long toast.
                App.Logger.t(BindMobileActivity.this, R.string.verification_code_requesting, Toast.LENGTH_LONG);
            }

            @Override
            protected void onOperationTimeout() {
                // 不给调用父类的同名方法
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                // Stopping the pending tick first matters, otherwise the next tick would overwrite
                // the restored label with a seconds count.
                countdownHandler.removeMessages(0);
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            }
        };
        verifCodeTask.execute();
    }

    private void bind() {
        // Both fields must be filled, unlike the request-code path.
        if (checkForm(false)) {
            SoftInputUtil.hideSoftKeyboard(edtMobile);

            doBind();
        }
    }

    private void doBind() {
        bindTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                String mobile = edtMobile.getText().toString().trim();
                String verifyCode = edtVerifyCode.getText().toString().trim();
                UserBiz.bindMobile(mobile, verifyCode);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The cached current user gets the new number and is re-cached, so later reads of
                // App.getCurrentUser() see it without another server call.
                User curUser = App.getCurrentUser();
                curUser.setPhoneNumber(edtMobile.getText().toString().trim());
                App.cacheAuthInfo(curUser, true);

                EventBus.getDefault().post(new OnPostBindMobileEvent());
                // The profile event carries only the new mobile; all its other fields are null.
                EventBus.getDefault().post(new PersonalProfileSettingEvent(null, null, null, null, null, null,
                        edtMobile.getText().toString().trim()));
                if (needStartMainActivity) {
                    startActivity(new Intent(BindMobileActivity.this, MainActivity.class));
                }

                finish();
            }

        };
        bindTask.execute();

    }

    /* 重新获取验证码倒计时 */
    private int countdown;
    /**
     * Each message writes the remaining seconds, decrements countdown, and then either reposts
     * itself one second later or, at zero, restores the button's clickability, background and
     * label.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            btnFecthVerifyCode.setText(countdown + "s");
            countdown--;

            if (countdown == 0) {
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            } else {
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

    };

}

/*
 * First step of password recovery. The account field is prefilled from the "account" extra, the
 * user requests a code, enters it, and once the server check succeeds the screen hands the account
 * to PasswordResetActivity and closes. Requesting a code locks the button for a 60-second
 * countdown driven by countdownHandler through the shared countdown field, and a failed request
 * stops it early. Both tasks are kept in fields so onPreFinish can cancel them when the screen
 * closes.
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
import com.talnetec.immc.api.biz.TrustAppBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;

public class PasswordForgottenActivity extends BaseActivity {

    private EditText edtAccount;
    private EditText edtVerifyCode;

    private Button btnFecthVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forgotten);

        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        edtAccount.setText(getIntent().getStringExtra("account"));

        btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
        btnFecthVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecthVerifyCode();
            }
        });

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVerifyCode();
            }
        });

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void fecthVerifyCode() {
        SoftInputUtil.hideSoftKeyboard(edtAccount);

        // This check uses the untrimmed text, while the task sends the trimmed text. Phone format
        // is validated only in checkVerifyCode.
        if (StringUtil.isEmpty(edtAccount.getText().toString())) {
            App.Logger.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
        } else {
            doFecthVerifyCode();

            // Same countdown as the bind screen: labels run "60s" to "1s", then the button is
            // restored about 59 seconds after the first tick.
            countdown = 60;
            btnFecthVerifyCode.setClickable(false);
            btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
            countdownHandler.sendEmptyMessage(0);
        }
    }

    private void doFecthVerifyCode() {
        verifCodeTask = new BizDataAsyncTask<String>() {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String account = edtAccount.getText().toString().trim();
                String verficationCode = TrustAppBiz.sendVerifyForPwd(account);
                return verficationCode;
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The string returned by the server call is written into the code field, so the
                // user can submit it without typing.
                edtVerifyCode.setText(result);
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                // The base failure handling runs first, then the pending tick is removed and the
                // button and label are restored so another request is possible at once.
                super.onExecuteFailure(failure);
                countdownHandler.removeMessages(0);
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            }
        };
        verifCodeTask.execute();
    }

    /**
     * Checks run in order: empty account, phone format via StringUtil.verifyPhoneNumber, then
     * empty code. The first one that fails shows its message, focuses its field and stops. Both
     * trimmed values are final so the task can use them.
     */
    private void checkVerifyCode() {
        final String phoneNumber = edtAccount.getText().toString().trim();
        final String verificationCode = edtVerifyCode.getText().toString().trim();
        if (StringUtil.isEmpty(phoneNumber)) {
            App.Logger.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
        } else if (!StringUtil.verifyPhoneNumber(phoneNumber)) {
            App.Logger.t(this, R.string.msg_account_invalid);
            edtAccount.requestFocus();
        } else if (StringUtil.isEmpty(verificationCode)) {
            App.Logger.t(this, R.string.msg_verification_code_empty);
            edtVerifyCode.requestFocus();
        } else {
            checkVerifCodeTask = new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
                @Override
                protected void onExecuteSucceeded(Boolean result) {
                    // The trimmed account goes out under "account". PasswordResetActivity uses its
                    // presence to hide the old-password field and reset by account.
                    Intent intent = new Intent(PasswordForgottenActivity.this, PasswordResetActivity.class);
                    intent.putExtra("account", phoneNumber);
                    startActivity(intent);
                    finish();
                }

                @Override
                protected Boolean doExecute() throws ZYException, BizFailure {
                    return TrustAppBiz.checkVerifyForPwd(phoneNumber, verificationCode);
                }

            };
            checkVerifCodeTask.execute();
        }

    }

    /* 重新获取验证码倒计时 */
    private int countdown;
    @SuppressLint("HandlerLeak")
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

    /**
     * Either task may still be null if the user never requested a code or never submitted one,
     * hence the checks.
     */
    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        if (checkVerifCodeTask != null)
            checkVerifCodeTask.cancel(true);
        if (verifCodeTask != null)
            verifCodeTask.cancel(true);
    }

    /**
     * Created on each request and replaced by the next one; null until first used.
     */
    BizDataAsyncTask<String> verifCodeTask = null;
    BizDataAsyncTask<Boolean> checkVerifCodeTask = null;

}

/*
 * Sets a new password in one of two modes, chosen by the "account" extra. With an account, the
 * old-password field is hidden and TrustAppBiz.updatePassword is called for that account. Without
 * one, the user must enter the old password, which is compared with AppLocalCache.getPassword(),
 * and UserBiz.updatePassword is called. On success the screen posts OnPostLogoutEvent and closes.
 */
package com.talnetec.immc.ui.init;

import android.os.Bundle;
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
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostLogoutEvent;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.BaseActivity;

import de.greenrobot.event.EventBus;

public class PasswordResetActivity extends BaseActivity {
    private EditText edtOldPwd;
    private EditText edtPwd;
    private EditText edtPwdRepeat;
    // 忘记密码时：已验证过验证码的账号（手机号），没有旧密码和令牌
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        edtOldPwd = (EditText) findViewById(R.id.edt_old_password);
        edtPwd = (EditText) findViewById(R.id.edt_password);
        edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);
        account = getIntent().getStringExtra("account");
        // Hiding the field goes with updatePassword skipping both old-password checks when account
        // is non-null.
        if (account != null) edtOldPwd.setVisibility(View.GONE);

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(edtPwd);
                updatePassword();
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

    private void updatePassword() {
        String oldPassword = edtOldPwd.getText().toString().trim();
        String password = edtPwd.getText().toString().trim();
        String passwordRepeat = edtPwdRepeat.getText().toString().trim();
        // Checks run in a fixed order, and the first failure shows its message, focuses its field
        // and stops. Because the repeat-field check comes before the length check, a short
        // password with an empty repeat reports the empty repeat first.
        if (account == null && StringUtil.isEmpty(oldPassword)) {
            App.Logger.t(this, R.string.please_input_old_password);
            edtOldPwd.requestFocus();
        } else if (account == null && !oldPassword.equals(AppLocalCache.getPassword())) {
            App.Logger.t(this, R.string.old_password_error);
            edtOldPwd.requestFocus();
        } else if (StringUtil.isEmpty(password)) {
            App.Logger.t(this, R.string.please_input_new_password);
            edtPwd.requestFocus();
        } else if (oldPassword.equals(password)) {
            App.Logger.t(this, R.string.new_pwd_can_not_be_same_as_old_pwd);
            edtPwd.requestFocus();
        } else if (StringUtil.isEmpty(passwordRepeat)) {
            App.Logger.t(this, R.string.please_input_new_password_repeat);
            edtPwdRepeat.requestFocus();
        } else if (edtPwd.getText().toString().trim().length() < 6 || edtPwd.getText().toString().trim().length() > 16) {
            App.Logger.t(this, R.string.msg_pwd_out_range);
            edtPwd.requestFocus();
        } else if (!password.equals(passwordRepeat)) {
            App.Logger.t(this, R.string.msg_password_not_same);
            edtPwdRepeat.requestFocus();
        } else {
            doUpdatePassword(password);
        }
    }

    /**
     * Receives the trimmed new password that passed every check in updatePassword.
     */
    private void doUpdatePassword(final String password) {
        updatePasswordTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(PasswordResetActivity.this, R.string.reset_password_success);
                EventBus.getDefault().post(new OnPostLogoutEvent());
                finish();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The same account test as in onCreate picks the call: recovery goes by account
                // without an old password, otherwise the call is made for the signed-in user.
                if (account != null) TrustAppBiz.updatePassword(account, password);
                else UserBiz.updatePassword(password);
                return null;
            }
        };

        updatePasswordTask.execute();
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();

        // The task is null until the first valid submit, so it is cancelled only if one was
        // started.
        if (updatePasswordTask != null) updatePasswordTask.cancel(true);
    }

    private BizDataAsyncTask<Void> updatePasswordTask;

}

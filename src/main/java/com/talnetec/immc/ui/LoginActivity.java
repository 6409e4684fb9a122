/*
 * Login screen that checks the trimmed account and password, then runs a BizDataAsyncTask that
 * first trades the credentials for a token and then fetches the user with that token. On success
 * it caches the auth and saves the password and login flag. The disclaimer and bind-mobile checks
 * then decide whether this screen opens MainActivity itself or leaves navigation to the screen
 * they opened. The task is kept so onDestroy can cancel a login still in progress.
 */
package com.talnetec.immc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.init.PasswordForgottenActivity;
import com.talnetec.immc.ui.init.RegisterActivity;
import com.talnetec.immc.util.CommonOperation;

/**
 * 登录：账号和密码换取令牌和用户信息，缓存后经过免责声明、绑定手机号和完善资料的检查进入主界面
 */
public class LoginActivity extends BaseActivity {
    private EditText edtAccount;
    private EditText edtPwd;
    /**
     * Each login attempt replaces this field, and only the latest task is cancelled in onDestroy.
     */
    private BizDataAsyncTask<Auth> loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtPwd = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_password_forgotten).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account is read on every click so the register and forgotten-password screens open
        // prefilled.
        String account = edtAccount.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class).putExtra("account", account)
                        .putExtra("password", edtPwd.getText().toString().trim()));
                break;
            case R.id.tv_password_forgotten:
                startActivity(new Intent(this, PasswordForgottenActivity.class).putExtra("account", account));
                break;
            default:
                break;
        }
    }

    private void login() {
        final String account = edtAccount.getText().toString().trim();
        // The password is trimmed too, so one made only of spaces counts as empty, and any edge
        // spaces are never sent.
        final String password = edtPwd.getText().toString().trim();
        // The account is checked first, so with both fields empty only the account message shows.
        if (StringUtil.isEmpty(account)) {
            App.Logger.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
            return;
        } else if (StringUtil.isEmpty(password)) {
            App.Logger.t(this, R.string.msg_password_empty);
            edtPwd.requestFocus();
            return;
        }
        // The keyboard is hidden only once validation passes, so it stays open while a field still
        // needs fixing.
        SoftInputUtil.hideSoftKeyboard(edtAccount);

        loginTask = new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {

            @Override
            protected Auth doExecute() throws ZYException, BizFailure {
                // The user lookup needs this token, so the two calls cannot swap order; if this
                // call throws, getUserInfo never runs.
                Token token = Oauth2Biz.accessToken(new User(account, password));
                User user = UserBiz.getUserInfo(token.getAccessToken());
                return new Auth(token.getAccessToken(), user);
            }

            @Override
            protected void onExecuteSucceeded(Auth result) {
                // Everything is stored before any navigation, so whichever screen opens next finds
                // the auth, password and login flag saved.
                App.cacheAuthInfo(result, true);
                AppLocalCache.savePassword(password);
                AppLocalCache.setLogin();

                User user = App.getCurrentUser();
                // 弹出免责声明时由它在关闭时结束本界面；只打开了完善资料界面时在这里结束
                boolean needDisclaimer = AppLocalCache.needDisclaimer();
                if (CommonOperation.checkNeedDisclaimer(user, LoginActivity.this)) {
                    // Branches on the value read before checkNeedDisclaimer ran, not on any state
                    // that call may leave behind.
                    if (!needDisclaimer) {
                        finish();
                    }
                    return;
                }
                // 提醒绑定手机号的对话框关闭时会结束本界面
                if (CommonOperation.checkNeedPromptBindMobile(user, LoginActivity.this)) {
                    return;
                }
                // Reached only when neither check took over. Finishing keeps login out of the back
                // stack.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        };
        loginTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loginTask stays null if no attempt got past validation, hence the check.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }
}

/*
 * Asks the user to confirm a QR-code login. The client id and timestamp arrive as the "key_string"
 * and "key_string2" extras. Tapping the confirm view runs UserBiz.qrLoginConfirm on a
 * BizDataAsyncTask that uses the shared loading view, and the screen closes once the call
 * succeeds.
 */
package com.talnetec.immc.ui;

import android.os.Bundle;
import android.view.View;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;

public class ConfirmLoginActivity extends BaseHeaderActivity {
    private String clientId;
    private String timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_login);
        setHeaderCenterTextRes(R.string.confirm_login);

        clientId = getIntent().getStringExtra("key_string");
        timestamp = getIntent().getStringExtra("key_string2");

        findViewById(R.id.tv_confirm_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Calling super keeps header taps, such as the back item, working.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_confirm_login:
                login();
                break;

            default:
                break;
        }
    }

    private void login() {
        // getSimpleLoadingView inflates the loading stub on first use, so the view exists before
        // the task starts.
        BizDataAsyncTask<Void> loginTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.qrLoginConfirm(clientId, timestamp);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Only the success callback finishes the activity; this code does not close the
                // screen when the call fails.
                ConfirmLoginActivity.this.finish();
            }
        };
        loginTask.execute();
    }
}

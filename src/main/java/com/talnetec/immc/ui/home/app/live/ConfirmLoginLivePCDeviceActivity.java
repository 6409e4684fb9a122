/*
 * Confirms a QR-code login for another client. The client id and timestamp arrive as intent
 * extras. Tapping the confirm text runs qrLogin and then qrLoginConfirm in one background task,
 * and the screen closes only after both return.
 */
package com.talnetec.immc.ui.home.app.live;

import android.os.Bundle;
import android.view.View;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class ConfirmLoginLivePCDeviceActivity extends BaseHeaderActivity {
	private String clientId;
	private String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_login_live_pc_device);
		setHeaderCenterTextRes(R.string.confirm_login);
		
		// Both values are read once in onCreate and passed unchecked, so a missing extra reaches
		// TeachingBiz as null.
		clientId = getIntent().getStringExtra("key_string");
		timestamp = getIntent().getStringExtra("key_string2");
		
		findViewById(R.id.tv_confirm_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			protected Void doExecute() throws ZYException, BizFailure {
				// The two calls run in this order. If qrLogin throws, qrLoginConfirm is skipped
				// and finish is not reached.
				TeachingBiz.qrLogin(clientId, timestamp);
				TeachingBiz.qrLoginConfirm(clientId, timestamp);
				return null;
			};

			protected void onExecuteSucceeded(Void result) {
				finish();
			};
		}.execute();
	}
}

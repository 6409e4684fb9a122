/*
 * Shows the user agreement either as plain text or as a bundled HTML page, chosen by the
 * user_agreement_type integer resource.
 */
package com.talnetec.immc.ui.my.setting;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class UserAgreementActivity extends BaseHeaderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		setHeaderCenterTextStr(getString(R.string.user_agreement_title));

		int userAgreementType =getResources().getInteger(
				R.integer.user_agreement_type);
		// 如果用户协议类型为纯文本显示的类型
		if (userAgreementType == 0) {
			TextView tvUserAgreementMsg = (TextView) findViewById(R.id.tv_user_agreement_msg);
			tvUserAgreementMsg.setVisibility(View.VISIBLE);
			tvUserAgreementMsg.setText(
					getString(R.string.user_agreement_msg)
							.replace("APP_NAME",
									getString(R.string.user_agreement_app_name))
							.replace(
									"CAMPUS_NAME",
									getString(R.string.user_agreement_campus_name)));
			// The movement method lets the TextView scroll its long text by itself.
			tvUserAgreementMsg.setMovementMethod(ScrollingMovementMethod
					.getInstance());
		} else if (userAgreementType == 1) {
			WebView webView = (WebView) findViewById(R.id.webview);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("file:///android_asset/user_agreement.html");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}

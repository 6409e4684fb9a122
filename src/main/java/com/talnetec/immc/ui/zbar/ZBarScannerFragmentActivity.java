/*
 * Sets the scanner layout and closes the screen when its back button is tapped.
 */
package com.talnetec.immc.ui.zbar;

import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseActivity;

/**
 * 扫一扫：承载 ZBarScannerFragment，扫描结果交给服务器解析后打开相应页面
 */
public class ZBarScannerFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbar_scanner);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handling runs first for every click; only after that does the back button
		// finish the activity.
		super.onClick(v);
		if (v.getId() == R.id.btn_back)
			finish();
	}
}

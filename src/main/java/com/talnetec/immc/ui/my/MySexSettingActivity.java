/*
 * Lets the user choose a sex. The current value arrives in key_user_sex; 1 marks male, 0 marks
 * female, and anything else, including the default -1, shows no check mark. Tapping a row stores
 * the choice and finishes at once, and onPreFinish returns whatever sex then holds as RESULT_OK.
 */
package com.talnetec.immc.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class MySexSettingActivity extends BaseHeaderActivity {

	private LinearLayout llMale;
	private LinearLayout llFemale;

	private ImageView ivMale;
	private ImageView ivFemale;

	private int sex;// 性别

	public static final String KEY_USER_SEX = "key_user_sex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sex_setting);
		setHeaderCenterTextRes(R.string.my_sex);

		sex = getIntent().getIntExtra(KEY_USER_SEX, -1);
		llMale = (LinearLayout) findViewById(R.id.ll_male);
		llFemale = (LinearLayout) findViewById(R.id.ll_female);
		ivMale = (ImageView) findViewById(R.id.iv_male);
		ivFemale = (ImageView) findViewById(R.id.iv_female);

		// Both rows are handled in onClick below, which also passes the click to the base class
		// first.
		llMale.setOnClickListener(this);
		llFemale.setOnClickListener(this);

		if (sex == 1) { // 男
			ivMale.setVisibility(View.VISIBLE);
			ivFemale.setVisibility(View.GONE);
		} else if (sex == 0) { // 女
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);
		} else { // 默认不选
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_male:
			// The check mark is switched before finishing, so the screen shows the choice until it
			// closes.
			ivFemale.setVisibility(View.GONE);
			ivMale.setVisibility(View.VISIBLE);

			sex = 1;// 男
			finish();
			break;
		case R.id.ll_female:
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);

			sex = 0;// 女
			finish();
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_SEX, sex);
		// -1 is Activity.RESULT_OK. If no row was tapped, the incoming value is returned
		// unchanged.
		setResult(-1, intent);
	}
}

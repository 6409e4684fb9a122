/*
 * Edits the user name passed in the key_string extra and shows how many characters remain out of
 * MAX_SIGNATURE_LENGTH (20). When the screen finishes, the trimmed text is returned under the same
 * key.
 */
package com.talnetec.immc.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class MyNameSettingActivity extends BaseHeaderActivity {

	private EditText edtName;
	private TextView tvWordsNum;

	private String name;

	public static final int MAX_SIGNATURE_LENGTH = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_name_setting);
		setHeaderCenterTextRes(R.string.msg_user_name_empty);

		// The extra must be present and non-null, because its length is read right away.
		name = getIntent().getStringExtra("key_string");
		edtName = (EditText) findViewById(R.id.edt_my_name);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		edtName.setText(name);
		edtName.setSelection(name.length());
		// A 5-character name shows 15. The counter is plain subtraction, so 22 characters would
		// show -2.
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - name.length()));

		edtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();
				tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		intent.putExtra("key_string", StringUtil.trim(edtName.getText().toString()));
		// -1 is Activity.RESULT_OK. The result is set on every pass through onPreFinish, so the
		// caller always receives the current field text.
		setResult(-1, intent);
	}

}

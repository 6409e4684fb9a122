/*
 * Edits the signature passed in key_user_signature and keeps a count of characters remaining out
 * of MAX_SIGNATURE_LENGTH (30). The trimmed text is sent back under the same key as an OK result
 * when the screen finishes.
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

public class MySignSettingActivity extends BaseHeaderActivity {

	private EditText edtSignature;
	private TextView tvWordsNum;

	private String signature;

	public static final int MAX_SIGNATURE_LENGTH = 30;
	public static final String KEY_USER_SIGNATURE = "key_user_signature";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_signature_setting);
		setHeaderCenterTextRes(R.string.my_signature);

		// The extra must be non-null, because its length is read right after it is set into the
		// field.
		signature = getIntent().getStringExtra(KEY_USER_SIGNATURE);
		edtSignature = (EditText) findViewById(R.id.edt_my_signature);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		edtSignature.setText(signature);
		edtSignature.setSelection(signature.length());// 光标置入设置的内容末尾
		// A 12-character signature shows 18. The count is not clamped, so 33 characters would show
		// -3.
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - signature.length()));

		edtSignature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();
				// Recomputed on every edit from the full text length, not from the changed range.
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
		// The result is set before the base onPreFinish runs, using the trimmed field text rather
		// than the original extra.
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_SIGNATURE, StringUtil.trim(edtSignature.getText().toString()));
		setResult(-1, intent);
		super.onPreFinish();
	}
}

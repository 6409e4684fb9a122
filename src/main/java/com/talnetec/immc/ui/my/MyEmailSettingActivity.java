/*
 * Edits the email passed in under KEY_USER_EMAIL and hands the result back to the caller. The
 * field starts with that email and the cursor at its end, and the clear icon empties it.
 */
package com.talnetec.immc.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class MyEmailSettingActivity extends BaseHeaderActivity {

    private EditText edtEmail;
    private String email;
    public static final String KEY_USER_EMAIL = "key_user_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_email_setting);
        setHeaderCenterTextRes(R.string.my_email);

        email = getIntent().getStringExtra(KEY_USER_EMAIL);
        edtEmail = (EditText) findViewById(R.id.edt_my_email);
        findViewById(R.id.iv_clear_email_words).setOnClickListener(this);
        edtEmail.setText(email);
        edtEmail.setSelection(edtEmail.length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_email_words:
                edtEmail.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        Intent intent = new Intent();
        // The result is RESULT_OK with trimmed text whether or not anything was edited. An empty
        // field returns an empty string, which MyDetailInfoActivity treats as no change when there
        // was no email before.
        intent.putExtra(KEY_USER_EMAIL, edtEmail.getText().toString().trim());
        setResult(Activity.RESULT_OK, intent);
    }
}

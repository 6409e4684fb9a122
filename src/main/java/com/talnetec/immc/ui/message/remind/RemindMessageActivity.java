/*
 * Shows one reminder that arrives in the launching intent under the extra "remind_message".
 * onCreate inflates the layout, initView looks up the views and registers the activity as their
 * click handler, and initData copies the reminder's title, status icon, content and button label
 * into those views. initView has to run before initData, because initData writes into the view
 * fields that initView fills. Pressing confirm opens WebAppActivity with the reminder's relevancy
 * as "url" when that value is non-empty, and otherwise closes the screen; the close icon always
 * closes it.
 */
package com.talnetec.immc.ui.message.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.RemindMessage;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.util.ui.WebAppActivity;

public class RemindMessageActivity extends BaseActivity {
	private Button btnConfirm;
	private ImageView ivRemindStatus;
	private LinearLayout llTitle;
	private TextView tvRemindMessageTitle;
	private TextView tvRemindMessageContent;
	private RemindMessage remindMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_message);
		initView();
		initData();
	}

	private void initView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		tvRemindMessageTitle = (TextView) findViewById(R.id.tv_remind_message_title);
		ivRemindStatus = (ImageView) findViewById(R.id.iv_remind_status);
		tvRemindMessageContent = (TextView) findViewById(R.id.tv_remind_message_content);
		
		btnConfirm.setOnClickListener(this);
		findViewById(R.id.iv_remind_close).setOnClickListener(this);
	}

	private void initData() {
		// The reminder is kept in a field rather than a local because onClick reads its relevancy
		// again when confirm is pressed.
		remindMessage = (RemindMessage) getIntent().getSerializableExtra("remind_message");
		
		// 设置消息的标题
		String title = remindMessage.getTitle();
		if (!StringUtil.isEmpty(title)) {
			tvRemindMessageTitle.setText(title);
			llTitle.setVisibility(View.VISIBLE);
		} else {
			llTitle.setVisibility(View.GONE);
		}
		
		// 1 为成功，2 为失败，其余不显示状态图标
		int status = remindMessage.getStatus();
		if (status == 1) {
			ivRemindStatus.setVisibility(View.VISIBLE);
			ivRemindStatus.setImageResource(R.drawable.remind_success_icon);
		} else if (status == 2) {
			ivRemindStatus.setVisibility(View.VISIBLE);
			ivRemindStatus.setImageResource(R.drawable.remind_error_icon);
		} else {
			ivRemindStatus.setVisibility(View.GONE);
		}
		
		// 设置消息的内容
		String content = remindMessage.getContent();
		// An empty content or button title leaves the text the layout already defines in place
		// rather than blanking it.
		if (!StringUtil.isEmpty(content))
			tvRemindMessageContent.setText(content);
		
		// 设置按钮文字
		String confirmButtonTitle = remindMessage.getConfirmButtonTitle();
		if (!StringUtil.isEmpty(confirmButtonTitle))
			btnConfirm.setText(confirmButtonTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String relevancy = remindMessage.getRelevancy();
			// Only this branch leaves the activity running: the web page is started on top and the
			// reminder stays in the back stack. An empty relevancy finishes the screen at once
			// instead.
			if (!StringUtil.isEmpty(relevancy)) {
				Intent intent = new Intent(RemindMessageActivity.this, WebAppActivity.class);
				intent.putExtra("url", remindMessage.getRelevancy());
				startActivity(intent);
			} else {
				finish();
			}
			break;
		case R.id.iv_remind_close:
			finish();
			break;

		default:
			break;
		}
	}

}

/*
 * Collects free-text feedback and submits it through FeedBackBiz. A TextWatcher keeps the
 * character counter in step with the input. The submit button goes through onClick to
 * submitFeedback, which checks the form with checkForm, hides the keyboard and starts the
 * background task in doSubmitFeedback. A successful submission closes the activity, and onDestroy
 * cancels a task that is still pending.
 */
package com.talnetec.immc.ui.my.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FeedBackBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends BaseHeaderActivity {
	/** 反馈意见的最大长度 */
	public static final int MAX_SIGNATURE_LENGTH = 500;

	/** 反馈内容 */
	private EditText edtFeedbackContent;
	/** 字数显示 */
	private TextView tvWordsNum;

	/** 提交反馈意见任务 */
	private BizDataAsyncTask<Void> submitFeedbackTesk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setHeaderCenterTextRes(R.string.feedback);

		edtFeedbackContent = (EditText) findViewById(R.id.edt_feedback_content);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);

		// The counter starts at 0 because the field is empty when created.
		tvWordsNum.setText(getString(R.string.feedback_text_number,
				String.valueOf(0)));
		
		edtFeedbackContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// s is the whole current text, so the count includes leading and trailing spaces,
				// which are trimmed before submission.
				int len =s.length();
				
				tvWordsNum.setText(getString(R.string.feedback_text_number,
						String.valueOf(len)));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The activity itself is the click listener; onClick below dispatches by view id.
		findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_feedback_submit:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证表单
	 */
	private boolean checkForm() {
		boolean validated = true;
		String feedbackContent = StringUtil.trim(edtFeedbackContent.getText()
				.toString());

		// Text that is empty or only whitespace fails the check and reports the feedback_text_null
		// message, so nothing is sent.
		if (feedbackContent.length() == 0) {
			validated = false;
			App.Logger.t(this, getString(R.string.feedback_text_null));
		}

		return validated;
	}

	/**
	 * 提交反馈意见
	 */
	private void submitFeedback() {
		if (checkForm()) {
			SoftInputUtil.hideSoftKeyboard(edtFeedbackContent);
			doSubmitFeedback();
		}
	}

	/**
	 * 真正执行提交操作
	 */
	private void doSubmitFeedback() {
		submitFeedbackTesk = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The content is read and trimmed again when the task runs, so it matches what
				// checkForm checked unless the user edits in between.
				String feedbackContent = StringUtil.trim(edtFeedbackContent
						.getText().toString());
				FeedBackBiz.addIdea(feedbackContent);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(FeedBackActivity.this,
						R.string.feedback_success);
				// finish is called only from this success callback, so the screen and its text
				// stay open otherwise.
				finish();
			}
		};
		submitFeedbackTesk.execute();
	}

	@Override
	public void onDestroy() {
		// The task field is null until the first submission, hence the check.
		if (submitFeedbackTesk != null) {
			submitFeedbackTesk.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onPreFinish() {
		StringUtil.trim(edtFeedbackContent.getText().toString());
	}
}

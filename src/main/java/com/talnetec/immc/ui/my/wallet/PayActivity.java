/*
 * Lets the user pay an amount described by the PayInfo passed in the "pay_info" intent extra. A
 * nonzero amount in that info is shown and locked; otherwise a text watcher keeps typed input to
 * at most 1000000 and two decimals by rolling back to the last accepted text. The pay button hides
 * the keyboard, formats the amount, asks for confirmation and then calls WalletBiz.pay on a
 * background task, closing the screen on success.
 */
package com.talnetec.immc.ui.my.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.my.wallet.model.PayInfo;

public class PayActivity extends BaseHeaderActivity {

	private PayInfo payInfo;
	
	private EditText edtMoney;
	private TextView tvConsumptionName;
	
	/**
	 * Exactly 1000000 is still accepted; only larger values are rolled back.
	 */
	private double MAX_APY_MONEY = 1000000;
	/**
	 * Starts empty, so the first edit always goes through the checks below.
	 */
	private String lastContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		setHeaderCenterTextRes(R.string.pay);
		
		// If the extra is missing, payInfo is null and its first use in init throws, which init's
		// catch turns into a message and finish.
		payInfo = (PayInfo) getIntent().getSerializableExtra("pay_info");
		init();
	}
	
	private void init() {
		edtMoney = (EditText) findViewById(R.id.edt_money);
		tvConsumptionName = (TextView) findViewById(R.id.tv_consumption_name);
		
		try {
			// The watcher is attached only after this, so a preset amount is not checked against
			// the limit or the decimal rule.
			if (Double.valueOf(payInfo.getTransactionMoney()) != 0) {
				edtMoney.setEnabled(false);
				edtMoney.setText(payInfo.getTransactionMoney());
			}
			tvConsumptionName.setText(payInfo.getConsumptionName());
			findViewById(R.id.tv_pay).setOnClickListener(this);
			edtMoney.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// setText(lastContent) below re-enters this method; the text then equals
					// lastContent, which stops the recursion.
					if (!lastContent.equals(s.toString())) {
						String content = s.toString().trim();
						// Clearing the field is allowed, but lastContent then becomes "0", so a
						// later rollback shows 0 rather than an empty field.
						if (content.equals("")) content = "0";
						// An input that is not a number, such as a lone ".", is treated as over
						// the limit, so it goes back to the last accepted text. The try block in
						// init does not cover this listener, because init has already returned
						// when the listener runs.
						double value;
						try {
							value = Double.valueOf(content);
						} catch (NumberFormatException e) {
							value = Double.POSITIVE_INFINITY;
						}
						if (value > MAX_APY_MONEY) {
							edtMoney.setText(lastContent);
							edtMoney.setSelection(lastContent.length());
						} else {
							// "12.345" splits into "12" and "345" and is rolled back; "12." gives
							// only "12" because split drops trailing empty strings, so it is kept.
							String[] strs = content.split("\\.");
							if (strs.length == 2 && strs[1].length() > 2) {
								edtMoney.setText(lastContent);
								edtMoney.setSelection(lastContent.length());
							} else {
								lastContent = content;
							}
						}
					}
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
		} catch (Exception e) {
			App.Logger.t(this, R.string.qr_parse_failure);
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_pay:
			SoftInputUtil.hideSoftKeyboard(edtMoney);
			pay();
			break;
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void pay() {
		final String money;
		String content = edtMoney.getText().toString();
		if (StringUtil.isEmpty(content)) {
			App.Logger.t(this, R.string.pay_money_hint);
			return;
		}
		// Example: "7" becomes "7.00" and "12.5" becomes "12.50"; this string is both shown in the
		// prompt and sent.
		money = String.format("%.2f", Double.valueOf(content));  // 四舍五入的保存两位小数
		new PromptOkCancel(this) {
			
			@Override
			protected void onOk() {
				doPay(money);
			}
			
		}.show(R.string.prompt, getString(R.string.confirm_pay_prompt, money));
	}

	private void doPay(final String money) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The two trailing codes are fixed values passed as they stand.
				WalletBiz.pay(payInfo.getConsumptionCode(), App.getCurrentUser().getCode(), 
						payInfo.getRecUserCode(), money, "001", "002");
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Only success closes the screen; this class adds no failure handling of its own.
				App.Logger.t(PayActivity.this, R.string.pay_success);
				finish();
			}

		}.execute();
	}
}

package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.model.Wallet;

import java.util.List;

/**
 * Static request helpers for the wallet module; every call sends MODE_NAME as the module name.
 */
public class WalletBiz extends BaseBiz {
	public static final String MODE_NAME = "WalletApi";

	/**
	 * 生成或修改手势密码<br>
	 * oldPwd为null时按空字符串传递
	 * 
	 * @param oldPwd
	 *            原来的密码
	 * @param newPwd
	 *            新密码
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void setGesturePwd(String oldPwd, String newPwd)
			throws BizFailure, ZYException {
		request(MODE_NAME, "setWalletPassword", "old_wallet_password",
				oldPwd == null ? "" : oldPwd, "wallet_password", newPwd);
	}

	/**
	 * 获取钱包账户信息
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static Wallet getWallet() throws BizFailure, ZYException {
		// The wallet request carries the current user's stored gesture password, so a user must be
		// logged in and that password must already be set.
		JsonElement je = request(MODE_NAME, "getWallet", "wallet_password",
				App.getCurrentUser().getGesturePwd());
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(je, Wallet.class);
	}

	/**
	 * 获取钱包应用入口列表
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<Wallet.WalletApp> getWalletAppList() throws BizFailure,
			ZYException {
		JsonElement je = request(MODE_NAME, "getWalletAppList");
		// Built without serializeNulls, unlike the other parsers; this has no effect on
		// deserialization.
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<Wallet.WalletApp>>() {
		}.getType());
	}

	/**
	 * 获取付款码
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String getBarcode() throws BizFailure, ZYException {
		JsonElement je = request(MODE_NAME, "createPaymentQRCode");
		// The payment code arrives as a single JSON string, and getAsString throws if it is any
		// other shape.
		return je.getAsString();
	}

	/**
	 * 校验登录密码
	 * 
	 * @param pwd
	 *            登录密码
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void checkLoginPassword(String pwd) throws BizFailure,
			ZYException {
		request(MODE_NAME, "checkLoginPassword", "login_password", pwd);
	}

	/**
	 * 购物付款
	 * 
	 * @param consumptionCode
	 *            原购物单号
	 * @param payUserCode
	 *            付款人代码
	 * @param recUserCode
	 *            收款人代码
	 * @param paymentMoney
	 *            付款金额
	 * @param terminalCode
	 *            终端代码
	 * @param wayCode
	 *            收款方式代码
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void pay(String consumptionCode, String payUserCode,
			String recUserCode, String paymentMoney, String terminalCode,
			String wayCode) throws BizFailure, ZYException {
		// The amount is sent as a String exactly as given; it is not checked or formatted here.
		request(MODE_NAME, "pay", "consumption_code", consumptionCode,
				"pay_user_code", payUserCode, "rec_user_code", recUserCode,
				"payment_money", paymentMoney, "terminal_code", terminalCode,
				"way_code", wayCode);
	}
}

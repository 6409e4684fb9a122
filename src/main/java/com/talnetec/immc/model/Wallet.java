/*
 * Wallet account data holding the user code and balance, plus a nested WalletApp type for app
 * entries inside the wallet. Both are plain Gson-mapped beans with setters. The balance stays a
 * string, so nothing here rounds it, and it must be parsed before any arithmetic.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 钱包账户信息（WalletApi/getWallet 的返回）
 */
public class Wallet extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 账户所属用户的代码（学号/工号） */
	@SerializedName("user_code")
	private String userCode;

	/** 余额，两位小数的字符串 */
	@SerializedName("balance")
	private String balance;

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * 钱包中的应用入口（WalletApi/getWalletAppList 的一项）
	 */
	public static class WalletApp extends BaseModel {

		private static final long serialVersionUID = 1L;

		@SerializedName("name")
		private String name;

		@SerializedName("url")
		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}

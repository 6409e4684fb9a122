package com.talnetec.immc.global;

public class Constants {

	/**
	 * 请求属性
	 */
	public final static String KEY_ACCESS_TOKEN = "access_token";
	public final static String KEY_FROM = "from";
	public final static String FROM_ANDROID = "2";
	
	/**
	 * 消息状态
	 */
	public final static int PUBLISH_OK = 0;
	public final static int PUBLISH_ING = 1;
	public final static int PUBLISH_NG = 2;
	
	
	/**
	 * 钱包动作
	 */
	public final static int NEXT_ACTION_WALLET = 1;
	public final static int NEXT_ACTION_PAY = 2;
	public final static int NEXT_ACTION_BACK = 3;
	
}

/*
 * Gson model for the server's answer to a scanned code; it has only getters, so both values come
 * from deserializing the JSON keys action and parameter.
 */
package com.talnetec.immc.ui.zbar;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.model.BaseModel;

/**
 * 服务器对扫描码的解析结果：action 为 ZBarScannerFragment.ACTION_* 之一，parameter 为该操作的参数
 */
public class ScanCodeResult extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("action")
	private String action;

	@SerializedName("parameter")
	private String parameter;

	public String getAction() {
		return action;
	}

	public String getParameter() {
		return parameter;
	}
}

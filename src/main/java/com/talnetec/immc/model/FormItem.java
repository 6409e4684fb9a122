/*
 * Label and value pair with getters only; no constructor or setter assigns the fields, so they
 * stay null unless filled reflectively, for example by Gson.
 */
package com.talnetec.immc.model;

import java.io.Serializable;

/**
 * 轻应用卡片中的一个表单项（items 中的一项）
 */
public class FormItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}

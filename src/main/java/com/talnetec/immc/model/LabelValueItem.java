/*
 * Label and value pair with getters only; nothing in the class assigns the fields, so they are
 * filled reflectively or stay null.
 */
package com.talnetec.immc.model;

import java.io.Serializable;

/**
 * 交易卡片详情（detail）中的一项：标签与值
 */
public class LabelValueItem implements Serializable {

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

/*
 * Keeps the raw JSON text given to setJsonString on top of TypeData.
 */
package com.talnetec.immc.model;

/**
 * 无法识别或解析失败的 type_data，保留其原始 JSON
 */
public class UnknownTypeData extends TypeData {

	private static final long serialVersionUID = 1L;

	private String jsonString;

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
}

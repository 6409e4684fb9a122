/*
 * Pairs an attachment's JSON string with a local File, both set once in the constructor and never
 * changed afterwards.
 */
package com.talnetec.immc.ui.model;

import com.talnetec.immc.model.BaseModel;

import java.io.File;

/**
 * 已上传的附件：服务器返回的附件 json 与对应的本地文件
 */
public class AddedAttachment extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String jsonString;

	private File file;

	public AddedAttachment(String jsonString, File file) {
		this.jsonString = jsonString;
		this.file = file;
	}

	public String getJsonString() {
		return jsonString;
	}
}

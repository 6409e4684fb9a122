/*
 * Audio attachment of a post, built either by Gson or from an org.json object. It exposes its id,
 * its file name and an address that is made absolute when read.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子中附带的音频文件类型
 */
public class AttachAudio extends TypeData {

	private static final long serialVersionUID = 1L;

	@SerializedName("attach_id")
	private String id;
	
	@Expose
	@SerializedName("file_name")
	private String name;
	
	@Expose
	@SerializedName("type_data")
	private String url;
	
	private String type = "audio";

	public AttachAudio() {

	}
	
	public AttachAudio(JSONObject jo) throws JSONException {
		// Throws JSONException when "attach_id", "file_name" or "url" is missing. This path reads
		// the address from "url", while Gson maps the same field from "type_data".
		id = jo.getString("attach_id");
		name = jo.getString("file_name");
		url = jo.getString("url");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return StringUtil.isUrl(url) ? url : AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}

/*
 * File attachment of a post, filled either by Gson or by the JSONObject constructor. That
 * constructor parses the nested "file_info" text into the inner FileInfo holder. Size and address
 * are read from FileInfo and from "picurl", with defaults when data is absent.
 */
package com.talnetec.immc.model;

import android.annotation.SuppressLint;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子中的附件文件类型
 */
@SuppressLint("DefaultLocale")
public class AttachFile extends TypeData {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName(value = "attach_id", alternate = "mId")
	private String mId;

	@Expose
	@SerializedName("file_name")
	private String mName;

	@Expose
	@SerializedName("picurl")
	private String fileUrl;

	@Expose
	@SerializedName("file_info")
	private FileInfo fileInfo;

	@Expose
	private String type = "file";

	public class FileInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		@Expose
		@SerializedName("curname")
		private String mTypeData;

		@Expose
		@SerializedName(value = "extname", alternate = "mType")
		private String extname;

		@Expose
		@SerializedName("filesize")
		private long mSize;
	}

	public AttachFile() {

	}

	public AttachFile(JSONObject jsonData) throws JSONException {
		// "attach_id" and "file_name" are required and throw JSONException if absent. "picurl" and
		// "file_info" are optional, and a missing "file_info" leaves fileInfo null, so getSize
		// returns 0.
		mId = jsonData.getString("attach_id");
		mName = jsonData.getString("file_name");
		if (jsonData.has("picurl")) {
			fileUrl = jsonData.getString("picurl");
		}

		if (jsonData.has("file_info")) { // 这里因为文件格式可能是空的，所以需要多判断一道
			String fileInfoStr = jsonData.getString("file_info");
			//当未知的文件时，默认为rar文件
			fileInfo = new FileInfo();
			// On Android, getString turns a JSON null into the text "null". Such a file gets
			// extension "rar" and size 0 instead of failing to parse.
			if(fileInfoStr == null || fileInfoStr.equals("null")){
				fileInfo.extname = "rar";
				fileInfo.mSize = 0;
			}else {
				JSONObject jo = new JSONObject(fileInfoStr);
				fileInfo.mTypeData = jo.getString("curname");
				fileInfo.extname = jo.getString("extname");
				fileInfo.mSize = jo.getLong("filesize");
			}
		}

	}

	public String genCacheName() {
		// Joins id and name with an underscore; for example, id "12" and name "a.pdf" give
		// "12_a.pdf".
		return mId + "_" + mName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public long getSize() {
		return fileInfo != null ? fileInfo.mSize : 0;
	}

	public String getFileUrl() {

		return StringUtil.isUrl(fileUrl) ? fileUrl : AppConfig.SERVER_STORAGE_UPLOAD_URL + fileUrl;
	}

}

/*
 * Gson-mapped node whose only settable fields are url and downloadkey, so those two can be filled
 * or replaced after the rest is parsed. isDir separates directories from files. id, size and ctime
 * are primitives and read 0 when absent from the JSON.
 */
package com.talnetec.immc.ui.home.app.cloud_disk.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.model.TypeData;

/**
 * 云盘中的一个节点（文件或目录）。作为附件发送时带上下载 key 与下载地址。
 */
public class CloudNode extends TypeData {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;

	@SerializedName("name")
	private String name;

	@SerializedName("size")
	private long size;

	@SerializedName("ctime")
	private long ctime;

	@SerializedName("is_dir")
	private boolean isDir;

	@SerializedName("url")
	private String url;

	@SerializedName("downloadkey")
	private String downloadkey;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public long getCtime() {
		return ctime;
	}

	public boolean isDir() {
		return isDir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadkey() {
		return downloadkey;
	}

	public void setDownloadkey(String downloadkey) {
		this.downloadkey = downloadkey;
	}
}

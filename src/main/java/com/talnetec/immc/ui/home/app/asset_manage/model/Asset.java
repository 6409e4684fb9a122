/*
 * Gson fills the scalar fields. The two attachment lists are not mapped and are built by
 * handleTypeData from a JSON string, which sorts entries into pictures or videos by their type.
 * equals and hashCode depend on id alone, so collections match an updated copy of the same asset.
 */
package com.talnetec.immc.ui.home.app.asset_manage.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产（设备）
 */
public class Asset extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** System_object 主键 */
	@SerializedName("id")
	private String id;

	@SerializedName("sn")
	private String sn;

	@SerializedName("alias_remark")
	private String aliasRemark;

	@SerializedName("model")
	private String model;

	@SerializedName("integrator")
	private String integrator;

	@SerializedName("dept")
	private String dept;

	@SerializedName("remark")
	private String remark;

	@SerializedName("area")
	private String area;

	@SerializedName("building")
	private String building;

	@SerializedName("room")
	private String room;

	@SerializedName("location")
	private String location;

	/** 保修开始时间（秒） */
	@SerializedName("service_stime")
	private long serviceBeginTime;

	/** 保修结束时间（秒） */
	@SerializedName("service_etime")
	private long serviceEndTime;

	/** 由 type_data 中的 image 项得到 */
	private ArrayList<AttachPic> attachPicList = new ArrayList<AttachPic>();

	/** 由 type_data 中的 video 项得到 */
	private ArrayList<AttachVideo> attachVideos = new ArrayList<AttachVideo>();

	/**
	 * 解析附件：type_data 为 [{type:"image",...},{type:"video",...}] 形式的 JSON 数组
	 */
	public void handleTypeData(String typeData) throws JSONException {
		// The lists are replaced before any check, so every call drops earlier attachments. If
		// parsing throws partway, entries added before the failure stay.
		attachPicList = new ArrayList<AttachPic>();
		attachVideos = new ArrayList<AttachVideo>();
		// The literal strings "null" and "false" are treated the same as no attachments.
		if (typeData == null || typeData.length() == 0 || typeData.equals("null")
				|| typeData.equals("false"))
			return;

		// Throws JSONException when the text is not an array or an element is not an object.
		JSONArray ja = new JSONArray(typeData);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			// optString gives "" for a missing type, so untyped entries and unknown types are
			// skipped. For example, [{type:"image"},{type:"doc"}] yields one picture and no video.
			String type = jo.optString("type");
			if (type.equals("image")) {
				attachPicList.add(new AttachPic(jo));
			} else if (type.equals("video")) {
				attachVideos.add(new AttachVideo(jo));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public String getAliasRemark() {
		return aliasRemark;
	}

	public String getModel() {
		return model;
	}

	public String getIntegrator() {
		return integrator;
	}

	public String getDept() {
		return dept;
	}

	public String getRemark() {
		return remark;
	}

	public String getArea() {
		return area;
	}

	public String getBuilding() {
		return building;
	}

	public String getLocation() {
		return location;
	}

	public long getServiceBeginTime() {
		return serviceBeginTime;
	}

	public long getServiceEndTime() {
		return serviceEndTime;
	}

	public ArrayList<AttachPic> getAttachPicList() {
		return attachPicList;
	}

	public ArrayList<AttachVideo> getAttachVideos() {
		return attachVideos;
	}

	/** 同一 id 即同一资产（列表按此替换或删除） */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Asset))
			return false;
		// An asset with a null id equals only itself. hashCode returns 0 for it, which keeps the
		// two methods consistent.
		return id != null && id.equals(((Asset) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}

/*
 * Records one mass-sent message with its recipient groups and attachments. Only fields marked
 * @Expose go into toJson, so the raw type data, parsed audio and pictures are left out.
 * setupTypeData must be called after typeDataJson is set in order to fill audio and attachPicList
 * from it. genSendToString joins the group names for display.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassSendHistory extends BaseModel {

	private static final long serialVersionUID = 1L;
	@Expose
	private int id;
	@Expose
	private long ctime;
	@Expose
	private String content;
	@Expose
	@SerializedName("group")
	private List<Struct> structList;
	private String typeDataJson;
	private ZYAudio audio;
	private List<AttachPic> attachPicList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCtime() {
		return ctime;
	}

	/**
	 * Stores the value after passing it through DatetimeUtil.processTimeToPhpTime, not as given.
	 */
	public void setCtime(long ctime) {
		this.ctime = DatetimeUtil.processTimeToPhpTime(ctime);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Struct> getStructList() {
		return structList;
	}

	public void setStructList(List<Struct> structList) {
		this.structList = structList;
	}

	public String getTypeDataJson() {
		return typeDataJson;
	}

	public void setTypeDataJson(String typeData) {
		this.typeDataJson = typeData;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public List<AttachPic> getAttachPicList() {
		return attachPicList;
	}

	public void setAttachPicList(List<AttachPic> attachPicList) {
		this.attachPicList = attachPicList;
	}

	/**
	 * excludeFieldsWithoutExposeAnnotation limits the output to id, ctime, content and structList,
	 * with structList under the key group.
	 */
	public String toJson() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson.toJson(this);
	}

	/**
	 * Each voice entry replaces audio, so the last voice entry wins. Each image entry is appended
	 * to attachPicList, which is created on first use. A JSONException stops parsing at that entry
	 * and keeps whatever was already added.
	 */
	public void setupTypeData() {
		// 初始化其它类型的数据
		if (typeDataJson != null && !typeDataJson.equals("")) {
			try {
				JSONArray typeDataArr = new JSONArray(typeDataJson);
				// type is declared outside the loop, so an entry with neither a name key nor a
				// type key reuses the previous entry's type.
				String type = null;
				for (int i = 0; i < typeDataArr.length(); i++) {
					JSONObject typeData = typeDataArr.getJSONObject(i);

					// 不同类型的json有两种键名来标识类型，这里做判断
					if (typeData.has("name")) {
						type = typeData.getString("name");
					} else if (typeData.has("type")) {
						type = typeData.getString("type");
					}

					if (type.equals("voice")) {
						audio = new ZYAudio(typeData.getJSONObject("value"));
					} else if (type.equals("image")) {
						if (attachPicList == null) {
							attachPicList = new ArrayList<AttachPic>();
						}
						attachPicList.add(new AttachPic(typeData));
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Appends each group name followed by a full-width comma, then drops the last character. Names
	 * A and B give A，B, and an empty list gives an empty string.
	 */
	public String genSendToString() {
		String s = "";
		for (Struct struct : structList) {
			s += struct.getName() + "，";
		}
		if (s.length() == 0) {
			return s;
		}
		// 去掉末尾的分隔符
		return s.substring(0, s.length() - 1);
	}
}

/*
 * Models one message in a relation chat in three forms: server JSON parsed by the constructor,
 * temporary JSON from toTempJsonString for unsent messages, and the raw server JSON kept in
 * jsonString. Attachments arrive in the type_data array and are sorted by type into pictures,
 * files, or a single voice clip, cloud file or approval card. equals() lets a locally cached
 * message match by either server id or cache id.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.gson.BooleanSerializer;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一步关系（组织关系群）中的一条消息。未发送成功的消息 messageId 与 cacheMessageId 为负数，保存为临时 json。
 */
public class OneStepRelationMessage extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Expose
	private long jobId;

	@Expose
	@SerializedName("cache_message_id")
	private int cacheMessageId;

	/**
	 * 发送状态：0 成功，1 失败，2 发送中
	 */
	@Expose
	private int sendStatus;

	@Expose
	@SerializedName("message_id")
	private long messageId;

	@Expose
	@SerializedName("one_step_relation_id")
	private String relationId;

	@Expose
	@SerializedName("content")
	private String content;

	@Expose
	@SerializedName("from_uid")
	private int fromUid;

	@Expose
	@SerializedName("from_uname")
	private String fromUname;

	@Expose
	@SerializedName("from_face")
	private String fromFace;

	@Expose
	@SerializedName("type")
	private int type;

	@Expose
	@SerializedName("mtime")
	private long mtime;

	@Expose
	@SerializedName("attach_pics")
	private ArrayList<AttachPic> attachPictures = new ArrayList<AttachPic>();

	@Expose
	@SerializedName("attach_files")
	private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();

	@Expose
	@SerializedName("audio")
	private ZYAudio audio;

	@Expose
	private CloudNode cloudFile;

	private PLCardApproval approval;

	private int audioReadState;

	private String jsonString;

	public OneStepRelationMessage() {
	}

	/**
	 * 由服务器返回的消息构造。isDetailed 为 false 时只读取 content 与 from_uid。
	 */
	public OneStepRelationMessage(JSONObject data, boolean isDetailed)
			throws JSONException {
		// Both modes require content and from_uid; if either is missing, JSONException is thrown.
		content = data.getString("content");
		fromUid = data.getInt("from_uid");
		if (isDetailed) {
			messageId = data.getLong("message_id");
			relationId = data.getString("one_step_relation_id");
			// mtime is optional and stays 0 when absent, and it is stored without the setter's
			// conversion.
			if (data.has("mtime")) {
				mtime = data.getLong("mtime");
			}
			fromUname = data.getString("from_uname");
			fromFace = data.getString("from_face");
			type = data.getInt("type");
			String typeData = data.has("type_data") ? data.getString("type_data") : null;
			// type_data arrives as a string that may be the literal text false or null. In those
			// cases, or when the key is absent, nothing is parsed and the attachments stay empty.
			if (typeData != null && !typeData.equals("false") && !typeData.equals("null")) {
				JSONArray ja = new JSONArray(typeData);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// Unknown item types are skipped. Image and file items accumulate, but a later
					// voice, cloud_file or workflow item replaces an earlier one.
					String itemType = jo.getString("type");
					if (itemType.equals("image")) {
						attachPictures.add(new AttachPic(jo));
					} else if (itemType.equals("file")) {
						attachFiles.add(new AttachFile(jo));
					} else if (itemType.equals("voice")) {
						audio = new ZYAudio(jo.getJSONObject("value"));
					} else if (itemType.equals("cloud_file")) {
						// The cloud_file data is itself a JSON string, parsed with
						// BooleanSerializer registered for both boxed and primitive booleans.
						BooleanSerializer bs = new BooleanSerializer();
						cloudFile = new GsonBuilder()
								.registerTypeAdapter(Boolean.class, bs)
								.registerTypeAdapter(boolean.class, bs)
								.create()
								.fromJson(jo.getString("data"), CloudNode.class);
					} else if (itemType.equals("workflow")) {
						approval = new PLCardApproval(jo.getJSONObject("data"));
						// The template name replaces the text content, so previews built from
						// getContent show it.
						content = approval.getDisplayTemplateName();
					}
				}
			}
			// Only the detailed form keeps the raw JSON, so getRealJsonString returns null for
			// every other instance.
			jsonString = data.toString();
		}
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public int getCacheMessageId() {
		return cacheMessageId;
	}

	public void setCacheMessageId(int cacheMessageId) {
		this.cacheMessageId = cacheMessageId;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromUid() {
		return fromUid;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	public String getFromUname() {
		return fromUname;
	}

	public void setFromUname(String fromUname) {
		this.fromUname = fromUname;
	}

	public String getFromFace() {
		return fromFace;
	}

	public void setFromFace(String fromFace) {
		this.fromFace = fromFace;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		// Unlike the parsing constructor, this setter passes the value through
		// DatetimeUtil.processTimeToPhpTime before storing it.
		this.mtime = DatetimeUtil.processTimeToPhpTime(mtime);
	}

	public ArrayList<AttachPic> getAttachPictures() {
		return attachPictures;
	}

	public void setAttachPictures(ArrayList<AttachPic> attachPictures) {
		this.attachPictures = attachPictures;
	}

	public ArrayList<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public CloudNode getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudNode cloudFile) {
		this.cloudFile = cloudFile;
	}

	public PLCardApproval getApproval() {
		return approval;
	}

	public int getAudioReadState() {
		return audioReadState;
	}

	public void setAudioReadState(int audioReadState) {
		this.audioReadState = audioReadState;
	}

	public String getRealJsonString() {
		return jsonString;
	}

	/**
	 * 未发送成功的消息保存到本地时使用的 json
	 */
	public String toTempJsonString() {
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setExclusionStrategies(GsonExclusion.instance).create();
		return gson.toJson(this);
	}

	/**
	 * 服务器消息 id 相同（同为 0 时缓存 id 也须相同），或同为未发送的消息且缓存 id 相同
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OneStepRelationMessage)) {
			return false;
		}
		OneStepRelationMessage msg = (OneStepRelationMessage) o;
		// Example: messageId 42 on both sides matches whatever the cache ids are. messageId 0 on
		// both sides also needs equal cache ids, so cache ids -3 and -5 differ.
		if (msg.messageId == messageId && (messageId != 0 || msg.cacheMessageId == cacheMessageId)) {
			return true;
		}
		// Fallback for unsent copies: equal negative cache ids match even when one side has since
		// gained a server id, such as 0 against 42 with -3 on both.
		return msg.cacheMessageId < 0 && msg.cacheMessageId == cacheMessageId;
	}
}

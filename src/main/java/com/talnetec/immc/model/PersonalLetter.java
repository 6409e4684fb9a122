/*
 * Models one private letter inside a group. It is built by Gson from the @Expose fields, which
 * toTempJsonString also writes for local saving, or by the JSONObject constructor, whose detailed
 * mode walks the "type_data" array to attach pictures, files, a shared source, voice, a cloud file
 * and card data. Getters derive display values: getContent swaps in a withdraw notice and
 * getFromFace swaps in device icons. equals matches on the server message id or a shared negative
 * cache id, and compare orders by message id, so an instance also serves as a Comparator.
 */
package com.talnetec.immc.model;

import android.content.Context;

import cn.ixvaren.android.utils.gson.BooleanSerializer;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetter extends BaseModel implements Comparator<PersonalLetter> {
	/**
	 * Common category
	 */
	public static final int TYPE_COMMON = 1;
	/**
	 * Prompt classification
	 */
	public static final int TYPE_TIP = 2;
	/**
	 * Prompt type -> kick member
	 */
	public static final int TYPE_TIP_KICK_MEMBER = 3;
	
	/**
	 * Read
	 */
	public static final int READ = 0;
	/**
	 * Unread
	 */
	public static final int UNREAD = 1;
	
	/**
	 * getCardId and getCardStatus return CARD_TYPE_DEFAULT when there is no approval; the
	 * constructor sets cardType to the workflow or light-app value.
	 */
	public static final String CARD_TYPE_DEFAULT = "0";
	public static final String CARD_TYPE_WORKFLOW = "wf";
	public static final String CARD_TYPE_LIGHT_APP = "light_app";
	
	/**
	 * getFromFace maps PHONE and PC to drawable icons; NONE and any other value return the stored
	 * face.
	 */
	public static final int TERMINAL_NONE = 0;
	// computer
	public static final int TERMINAL_PC = 1;
	// mobile phone
	public static final int TERMINAL_PHONE = 2;

	@Expose
	private long jobId;

	private static final long serialVersionUID = 1L;

	/**
	 * equals counts two letters with the same negative value here as one letter.
	 */
	@Expose
	@SerializedName("cache_message_id")
	private int cacheMessageId;

	@Expose
	private int read;

	@Expose
	private int sendStatus;

	/**
	 * Both lists start empty, not null, so the constructor can add to them and setLastMessage can
	 * call size() on a freshly built letter.
	 */
	@Expose
	@SerializedName("attach_pics")
	private ArrayList<AttachPic> attachPictures = new ArrayList<AttachPic>();

	@Expose
	@SerializedName("attach_files")
	private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();

	public PLCardApproval getApproval() {
		return approval;
	}

	public void setApproval(PLCardApproval approval) {
		this.approval = approval;
	}

	@Expose
	@SerializedName("audio")
	private ZYAudio audio;

	@Expose
	@SerializedName("content")
	private String content;

	@Expose
	@SerializedName("from_face")
	private String fromFace;

	@Expose
	@SerializedName("from_uid")
	private int fromUid;

	@Expose
	@SerializedName("message_id")
	private int messageId;

	@Expose
	@SerializedName("list_id")
	private int listId;

	@Expose
	private SharedSource sharedSource;

	@Expose
	@SerializedName("mtime")
	private long mtime;

	@Expose
	@SerializedName("from_uname")
	private String fromUname;

	@Expose
	@SerializedName("type")
	private int type;

	// 来自于哪个终端
	@Expose
	private int terminal;

	@Expose
	@SerializedName("is_withdraw")
	private int isWithdraw;

	@Expose
	private CloudNode cloudFile;

	private String jsonString;

	private String cardType;

	@Expose
	private LightAppCard lightAppCard;
	
	private int audioReadState;

	private PLCardApproval approval;

	private PLCardNotificationApproval notificationApproval;

	private RepairAppCard repairAppCard;

	public PersonalLetter() {
	}

	/**
	 * content and from_uid are always required. Detailed mode also requires message_id, list_id,
	 * from_uname, from_face, type and type_data, with mtime, terminal and is_withdraw optional.
	 * Any exception, including those from attachment parsing or Gson, is logged and rethrown as a
	 * JSONException with the same message.
	 */
	public PersonalLetter(JSONObject data, boolean isDetailed) throws JSONException {
		try {
			content = data.getString("content");
			fromUid = data.getInt("from_uid");
			if (isDetailed) {
				messageId = data.getInt("message_id");
				listId = data.getInt("list_id");
				if (data.has("mtime")) {
					mtime = data.getLong("mtime");
				}
				fromUname = data.getString("from_uname");
				fromFace = data.getString("from_face");
				type = data.getInt("type");
				if (data.has("terminal")) {
					terminal = data.getInt("terminal");
				}
				if (data.has("is_withdraw")) {
					isWithdraw = data.getInt("is_withdraw");
				}
				// The text "false" means no attachments; anything else must parse as a JSON array,
				// and getString coerces a real array to its text before it is re-parsed.
				String typeData = data.getString("type_data");
				if (typeData != null && !typeData.equals("false")) {
					JSONArray ja = new JSONArray(typeData);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// This local shadows the field; the workflow branch reads this.type, which
						// was set above from the message's own "type".
						String type = jo.getString("type");
						if (type.equals("image")) {
							attachPictures.add(new AttachPic(jo));
						} else if (type.equals("file")) {
							attachFiles.add(new AttachFile(jo));
						} else if (type.equals("share")) {
							JSONObject value = jo.getJSONObject("value");
							sharedSource = new SharedSource(
									value.getInt("relevancy"),
									value.getInt("reltype"));
						} else if (type.equals("voice")) {
							audio = new ZYAudio(jo.getJSONObject("value"));
						} else if (type.equals("cloud_file")) {
							// Cloud-file "data" is parsed by Gson with BooleanSerializer
							// registered for both boxed and primitive boolean fields of CloudNode.
							BooleanSerializer bs = new BooleanSerializer();
							cloudFile = new GsonBuilder()
									.registerTypeAdapter(Boolean.class, bs)
									.registerTypeAdapter(boolean.class, bs)
									.create()
									.fromJson(jo.getString("data"), CloudNode.class);
						} else if (type.equals("workflow")) {
							// Workflow cards replace content: COMMON letters show the approval's
							// display template name, TIP letters show notification text built with
							// the sender name and an optional approval_status. Other letter types
							// keep their content but still get the workflow card type.
							cardType = CARD_TYPE_WORKFLOW;
							if (this.type == PersonalLetter.TYPE_COMMON) {
								approval = new PLCardApproval(jo.getJSONObject("data"));
								content = approval.getDisplayTemplateName();
							} else if (this.type == PersonalLetter.TYPE_TIP) {
								notificationApproval = new PLCardNotificationApproval(jo.getJSONObject("data"));
								if (jo.has("approval_status")) {
									notificationApproval.setApprovalAction(jo.getInt("approval_status"));
								}
								content = notificationApproval.genDisplayOnMsgGroupContent(fromUname);
							}
						} else if (CARD_TYPE_LIGHT_APP.equals(type)) {
							cardType = CARD_TYPE_LIGHT_APP;
							repairAppCard = new RepairAppCard(jo.getJSONObject("value"));
						} else if (type.equals("light_app_card")) {
							lightAppCard = GsonParseUtil.parse(jo.getString("value"), LightAppCard.class);
						}
					}
				}
				jsonString = data.toString();
			}
		} catch (Exception e) {
			App.Logger.e("sss", "ss", e);
			throw new JSONException(e.getMessage());
		}
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	/**
	 * The approval id as text, or "0" when there is no approval.
	 */
	public String getCardId() {
		return approval != null ? approval.getId() + "" : CARD_TYPE_DEFAULT;
	}

	public void setCardId(String id) {
		if (approval != null) {
			approval.setApproveState(Integer.parseInt(id));
		}
	}

	public String getCardStatus() {
		return approval != null ? approval.getApproveState() + "" : CARD_TYPE_DEFAULT;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text; without an approval the
	 * call does nothing.
	 */
	public void setCardStatus(String status) {
		if (approval != null) {
			approval.setApproveState(Integer.parseInt(status));
		}
	}

	public LightAppCard getLightAppCard() {
		return lightAppCard;
	}

	public void setLightAppCard(LightAppCard lightAppCard) {
		this.lightAppCard = lightAppCard;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getCacheMessageId() {
		return cacheMessageId;
	}

	public void setCacheMessageId(int cacheMessageId) {
		this.cacheMessageId = cacheMessageId;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
	
	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	/**
	 * The raw stored face, with no terminal icon swap, unlike getFromFace.
	 */
	public String getUserface() {
		return fromFace;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public CloudNode getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudNode cloudFile) {
		this.cloudFile = cloudFile;
	}

	/**
	 * Get the avatar
	 *
	 * @return
	 */
	public String getFromFace() {
		// Return computer or mobile icon
		if (terminal == PersonalLetter.TERMINAL_PHONE) {
			return LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_avatar_mobile;
		} else if (terminal == PersonalLetter.TERMINAL_PC) {
			return LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_avatar_pc;
		} else {
			return fromFace;
		}
	}

	public void setFromFace(String face) {
		fromFace = face;
	}

	public int getFromUid() {
		return fromUid;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	public String getContent() {
		String content_ = "";
		// A withdrawn letter shows the formatted withdraw notice: the "you" string when the
		// current user sent it, otherwise the sender's name. The stored content stays as it was.
		if (this.isWithdraw != 0) {
			Context context = App.getAppContext();
			content_ = App.getCurrentUser().getId() == fromUid ? context
					.getString(
							R.string.withdraw_one_message_fromat,
							context.getString(R.string.you))
					: context
							.getString(R.string.withdraw_one_message_fromat,
									fromUname);
		} else {
			content_ = content;
		}
		return content_;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		// Only this setter converts through DatetimeUtil.processTimeToPhpTime; the constructor and
		// Gson assign mtime directly.
		this.mtime = DatetimeUtil.processTimeToPhpTime(mtime);
	}

	public String getFromUname() {
		return fromUname;
	}

	public void setFromUname(String uname) {
		fromUname = uname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTerminal() {
		return terminal;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public int getWithdrawValue() {
		return isWithdraw;
	}

	public void setWithdrawValue(int value) {
		this.isWithdraw = value;
	}

	/**
	 * Any nonzero value counts as withdrawn; setWithdraw stores only 1 or 0.
	 */
	public boolean isWithdraw() {
		return isWithdraw != 0;
	}

	public void setWithdraw(boolean isWithdraw) {
		this.isWithdraw = isWithdraw ? 1 : 0;
	}

	public ArrayList<AttachPic> getAttachPictures() {
		return attachPictures;
	}

	public void setAttachPictures(ArrayList<AttachPic> pictures) {
		this.attachPictures = pictures;
	}

	public ArrayList<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(ArrayList<AttachFile> attaches) {
		this.attachFiles = attaches;
	}

	public SharedSource getSharedSource() {
		return sharedSource;
	}

	public void setSharedSource(SharedSource sharedSource) {
		this.sharedSource = sharedSource;
	}

	/**
	 * Null unless the detailed constructor or setRealJsonString supplied it.
	 */
	public String getRealJsonString() {
		return jsonString;
	}

	public void setRealJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	
	public int getAudioReadState() {
		return audioReadState;
	}

	public void setAudioReadState(int audioReadState) {
		this.audioReadState = audioReadState;
	}
	
	public RepairAppCard getRepairAppCard() {
		return repairAppCard;
	}

	public PLCardNotificationApproval getNotificationApproval() {
		return notificationApproval;
	}

	public void setNotificationApproval(PLCardNotificationApproval notificationApproval) {
		this.notificationApproval = notificationApproval;
	}

	/**
	 * Generate temp json string, usually used for saving to local
	 *
	 * @return
	 */
	public String toTempJsonString() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.setExclusionStrategies(GsonExclusion.instance);
		Gson gson = gsonBuilder.create();
		String json = gson.toJson(this);
		return json;
	}

	/**
	 * Same server message id, or a shared negative cache id for letters not yet sent. Two letters
	 * both at message id 0 compare equal only when their cache ids also match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof PersonalLetter)) {
			return false;
		}

		PersonalLetter pl = (PersonalLetter) o;
		if (pl.messageId == messageId && (messageId != 0 || pl.cacheMessageId == cacheMessageId)) {
			return true;
		} else {
			// Catches letters with different message ids that share a negative cache id, e.g. ids
			// 0 and 57 both holding cache id -3.
			if (pl.cacheMessageId < 0 && pl.cacheMessageId == cacheMessageId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int compare(PersonalLetter object1, PersonalLetter object2) {
		return object1.getMessageId() > object2.getMessageId() ? 1 : object1
				.getMessageId() < object2.getMessageId() ? -1 : 0;
	}
}

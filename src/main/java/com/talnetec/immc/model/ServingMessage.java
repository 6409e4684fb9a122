/*
 * Carries one message of a service station. It holds Gson-mapped server fields plus local-only
 * state such as cache id, job id, send status and the cross-station flag. getContent picks the
 * preview text, preferring the last attached card over the plain content. toJsonString serializes
 * the whole object. equals matches messages by server id or by local cache id.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.util.audio.ZYAudio;

import java.util.ArrayList;

/**
 * 服务消息
 * 
 */
public class ServingMessage extends BaseTypeDataModel {
	private static final long serialVersionUID = 1L;
	
	// 消息来源：用户
	public static final int TYPE_FROM_USER = 0;
	// 消息来源：服务站
	public static final int TYPE_FROM_PROVIDER = 1;


	@SerializedName("id")
	private int id;
	@SerializedName("serviceid")
	private int servingId;
	@SerializedName("content")
	private String content;
	@SerializedName("makedate")
	private long makeDate;
	@SerializedName("maker")
	private int maker;
	@SerializedName("receiver")
	private int receiver;
	@SerializedName("type")
	private int type;
	@SerializedName("expend")
	private String expend;
	// 制作者昵称
	@SerializedName("maker_name")
	private String makerName;

	// 制作者头像
	@SerializedName("maker_face")
	private String makerFace;
	// 语音
	private ZYAudio audio;

	// note 多条新闻卡片
	@SerializedName("others")
	private ArrayList<ServingMessageCard> cards;

	
	// 前端本地
	@SerializedName("cacheId")
	private int cacheId;
	
	// 任务id
	private long jobId;

	private int sendStatus;
	
	/** 临时添加信息，标识当前消息是否是跨服务站消息 */
	private boolean isCross;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}
	
	public int getServingId() {
		return servingId;
	}

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String getContent() {
		/*
		 * 如果其中是文本消息，只显示文本；如果是图集消息，只显示消息标题，不显示标签。
		 * */
		if (cards != null && cards.size() != 0) {
			// Only the last card is used. A text card yields its msg_content; any other type
			// yields the title of its first material, so that card must have at least one
			// material.
			ServingMessageCard card = cards.get(cards.size() - 1);
			if (card.getMsgType() == ServingMessageCard.MSG_TYPE_TEXT) {
				return card.getMsgContent();
			} else {
				ServingMessageMaterial m = card.getMaterials().get(0);
				return m.getTitle();
			}
		} else {
			return content;
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(long makeDate) {
		// Stores the value after DatetimeUtil conversion. Gson writes the field directly, so
		// JSON-loaded dates skip this conversion.
		this.makeDate = DatetimeUtil.processTimeToPhpTime(makeDate);
	}

	public int getMaker() {
		return maker;
	}

	public void setMaker(int maker) {
		this.maker = maker;
	}

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getMakerName() {
		return makerName;
	}

	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	public String getMakerFace() {
		return makerFace;
	}

	public void setMakerFace(String makerFace) {
		this.makerFace = makerFace;
	}

	public ArrayList<ServingMessageCard> getCards() {
		return cards;
	}

	public void setCards(ArrayList<ServingMessageCard> cards) {
		this.cards = cards;
	}

	public String toJsonString() {
        // Built without serializeNulls, so null fields are left out. The JSON is also logged at
        // error level under the tag "vvv".
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        App.Logger.e("vvv", "to_local" + json);
        return json;
        
    }
	
	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	
	public boolean isCross() {
		return isCross;
	}

	public void setCross(boolean isCross) {
		this.isCross = isCross;
	}



	/**
	 * Same nonzero server id means equal; otherwise two messages are equal only when both share a negative
	 * cacheId, which marks a local message. hashCode is not overridden.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof ServingMessage) {
			ServingMessage m = (ServingMessage) o;
			// With both ids 0, any equal cacheId matches here, e.g. 7 and 7. With equal nonzero
			// ids, cacheId is ignored.
			if (m.id == this.id && (this.id != 0 || m.cacheId == this.cacheId)) {
				result = true;
			} else if (m.cacheId < 0 && m.cacheId == this.cacheId) {
				result = true;
			}
		}
		return result;
	}
}

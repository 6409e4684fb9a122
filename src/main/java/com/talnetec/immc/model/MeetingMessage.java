/*
 * Holds one message in a meeting chat, filled by Gson from server JSON. Its text may be plain
 * content or come from a list of cards, and getContent picks which one to show. The local cache id
 * and send status let a message that has not yet been sent match its later server copy in equals.
 * Meeting reads getMakeDate, getContent and getSendStatus from its last message.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.util.audio.ZYAudio;

import java.util.ArrayList;

public class MeetingMessage extends BaseTypeDataModel {

	private static final long serialVersionUID = 1L;
	/**消息来自用户*/
	public static final int TYPE_FROM_USER = 0;
	/**消息来自提供方*/
	public static final int TYPE_FROM_PROVIDER = 1;
	@SerializedName("id")
	private int id;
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
	/**
	 * No SerializedName on audio, sendStatus or JobId, so Gson maps them by their field names.
	 */
	private ZYAudio audio;
	@SerializedName("expend")
	private String expend;
	@SerializedName("maker_name")
	private String makerName;
	@SerializedName("maker_face")
	private String makerFace;
	// 缓存在本地的id
	@SerializedName("cacheId")
	private int cacheId;
	// 发送状态
	private int sendStatus;
	@SerializedName("serviceid")
	private int servingId;
	
	@SerializedName("others")
	private ArrayList<MeetingMessageCard> cards;
	
	private long JobId;



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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
		String msgContent = "";
		// A null or empty card list falls back to the plain content field.
		if (cards == null || cards.size() == 0) {
			msgContent = content;
		} else {
			// Only the last card is used; a text card gives its text, and any other card gives the
			// title of its first material, so that card needs at least one material.
			MeetingMessageCard card = cards.get(cards.size() - 1);
			if (card.getMsgType() == MeetingMessageCard.MSG_TYPE_TEXT) {
				msgContent = card.getMsgContent();
			} else {
				MeetingMessageMaterial smm = card.getMaterials().get(0);
				msgContent = smm.getTitle();
			}
		}
		
		return msgContent;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public long getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(long makeDate) {
		// Stored through processTimeToPhpTime, so the getter may differ from the argument.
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
	
	
	
	public ArrayList<MeetingMessageCard> getCards() {
		return cards;
	}

	public void setCards(ArrayList<MeetingMessageCard> cards) {
		this.cards = cards;
	}

	public String toJsonString() {
		// Without serializeNulls, null fields are left out of the JSON; the first result is only
		// logged, and the returned string is built again the same way.
		Gson gson = new GsonBuilder().create();
		String to_json = gson.toJson(this);
		App.Logger.e("MeetingMessage", "to_json= " + to_json);
		gson = new GsonBuilder().create();
		return gson.toJson(this);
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

	public long getJobId() {
		return JobId;
	}

	public void setJobId(long jobId) {
		JobId = jobId;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result  = false;
		if (o != null && o instanceof MeetingMessage) {
			MeetingMessage servingMessage = (MeetingMessage)o;
			// A nonzero id alone decides equality; two messages with id 0 match only if their
			// cache ids also match.
			if (servingMessage.id == this.id && (this.id != 0 || servingMessage.cacheId == this.cacheId)) {
				result = true;
			} else {
				// Fallback for local copies: id 5 against id 0 fails the first test, but if both
				// carry cacheId -3 the negative cache id makes them equal.
				if (servingMessage.cacheId < 0) {
					if (servingMessage.cacheId == this.cacheId) {
						result = true;
					}
				} 
			}
		}
		return result;
	}
	
	

}

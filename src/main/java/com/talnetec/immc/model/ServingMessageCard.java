/*
 * Describes one card attached to a service message. It holds a message type, text content, a
 * material layout type, a list of materials and a make date, all mapped by Gson.
 * ServingMessage.getContent reads msgType to choose between msgContent and the first material's
 * title.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 一张服务消息卡，包括消息的类型，内容消息...
 */
public class ServingMessageCard extends BaseModel{
	private static final long serialVersionUID = 1L;
	
	/**
	 * ServingMessage.getContent treats only MSG_TYPE_TEXT as text; every other value, including
	 * MSG_TYPE_MIX, goes through the materials list.
	 */
	public static final int MSG_TYPE_TEXT = 1;		// 文本、纯文本
	public static final int MSG_TYPE_MIX = 5;		// 多图文
	
	// 单图片、单纯文字
	public static final int MATERIAL_TYPE_SINGLE = 1;
	// 单条多图 
	public static final int MATERIAL_TYPE_MUTIPLE = 2;
	// 纯文本
	public static final int MATERIAL_TYPE_SINGLE_TEXT_ONLY = 3;
	
	@SerializedName("id")
	private int id;
	@SerializedName("msg_type")
	private int msgType;
	@SerializedName("msg_content")
	private String msgContent;
	@SerializedName("material_type")
	private int materialType;
	/**
	 * The JSON key is "MaterialList" in this exact casing.
	 */
	@SerializedName("MaterialList")
	private ArrayList<ServingMessageMaterial> materials;
	@SerializedName("makedate")
	private long makeDate;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public int getMaterialType() {
		return materialType;
	}
	public void setMaterialType(int materialType) {
		this.materialType = materialType;
	}
	public long getMakeDate() {
		return makeDate;
	}
	public void setMakeDate(long makeDate) {
		// Converts through DatetimeUtil on set. Values Gson loads are stored without that
		// conversion.
		this.makeDate = DatetimeUtil.processTimeToPhpTime(makeDate);
	}
	public ArrayList<ServingMessageMaterial> getMaterials() {
		return materials;
	}
	public void setMaterials(ArrayList<ServingMessageMaterial> materials) {
		this.materials = materials;
	}
	
	

}

/*
 * Models one card inside a meeting message: either plain text or a mixed card carrying a list of
 * materials. Gson fills it from JSON, and MeetingMessage.getContent compares msgType with
 * MSG_TYPE_TEXT to choose between msgContent and the first material's title.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MeetingMessageCard extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Value of msgType for a plain text card; any other value makes MeetingMessage read materials
     * instead.
     */
    public static final int MSG_TYPE_TEXT = 1;
    // 混合类型
    public static final int MSG_TYPE_MIX = 5;

    // type 1 单图文
    public static final int MATERIAL_TYPE_SINGLE = 1;
    // type 2 多图文
    public static final int MATERIAL_TYPE_MUTIPLE = 2;

    /**
     * A third materialType value next to the single and multiple kinds above.
     */
    public static final int MATERIAL_TYPE_SINGLE_TEXT_ONLY = 3;

    @SerializedName("id")
    private int id;
    @SerializedName("msg_type")
    private int msgType;//  消息类型 1:文本 5:混合消息(图文)
    @SerializedName("msg_content")
    private String msgContent;
    /**
     * Holds one of the MATERIAL_TYPE constants.
     */
    @SerializedName("material_type")
    private int materialType;
    @SerializedName("makedate")
    private long makeDate;
    
    /**
     * Read from the JSON key "MaterialList"; MeetingMessage reads index 0 for non-text cards, so
     * those cards need at least one entry.
     */
    @SerializedName("MaterialList")
    private ArrayList<MeetingMessageMaterial> materials;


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
        // Stored through processTimeToPhpTime, so the getter may not return the argument.
        this.makeDate = DatetimeUtil.processTimeToPhpTime(makeDate);
    }

    public ArrayList<MeetingMessageMaterial> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<MeetingMessageMaterial> materials) {
        this.materials = materials;
    }
}

/*
 * Models one card inside a classroom message: a text card carries its words in msgContent, while
 * other types, such as the mixed card, carry a list of materials whose layout materialType
 * describes. ClassroomMessage.getContent reads the last card of a message to build its preview.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClassroomMessageCard extends BaseModel {
    public static final int MSG_TYPE_TEXT = 1;// 文本消息
    public static final int MSG_TYPE_MIX = 5;// 图文混合消息
    public static final int MATERIAL_TYPE_SINGLE = 1;// 单条图文
    // 多条图文
    public static final int MATERIAL_TYPE_MUTIPLE = 2;
    // 单条纯图文
    public static final int MATERIAL_TYPE_SINGLE_TEXT_ONLY = 3;

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private int id;
    @SerializedName("msg_type")
    private int msgType;
    /**
     * Used as the preview only when msgType is MSG_TYPE_TEXT.
     */
    @SerializedName("msg_content")
    private String msgContent;
    @SerializedName("material_type")
    private int materialType;
    // 该消息卡片的发送时间
    @SerializedName("makedate")
    private long makeDate;
    /**
     * For non-text cards, ClassroomMessage.getContent takes the title of the first entry, so this
     * list must not be empty.
     */
    @SerializedName("MaterialList")
    private ArrayList<ClassroomMessageMaterial> materials;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int type) {
        this.msgType = type;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String content) {
        this.msgContent = content;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int type) {
        this.materialType = type;
    }

    public long getMakeDate() {
        return makeDate;
    }

    public void setMakeDate(long makeDate) {
        // Normalized by DatetimeUtil.processTimeToPhpTime; Gson parsing bypasses this setter.
        this.makeDate = DatetimeUtil.processTimeToPhpTime(makeDate);
    }

    public ArrayList<ClassroomMessageMaterial> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<ClassroomMessageMaterial> materials) {
        this.materials = materials;
    }
}

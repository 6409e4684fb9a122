/*
 * Models one message in a classroom conversation, read from server JSON through Gson, plus
 * local-only sending fields: a negative cacheId, a sendStatus and a jobId. Its text preview comes
 * from the last attached card when cards exist, and Classroom uses it as the group's last message.
 * Equality lets an unsent local copy, identified by cacheId, be matched before and after the
 * server assigns an id.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.util.audio.ZYAudio;

import java.util.ArrayList;

public class ClassroomMessage extends BaseTypeDataModel {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_FROM_USER = 0;
    public static final int TYPE_FROM_PROVIDER = 1;

    @SerializedName("id")
    private int id;
    @SerializedName("serviceid")
    private int servingId;
    @SerializedName("content")
    private String content;
    @SerializedName("makedate")
    private long makeDate;
    @SerializedName("type")
    private int type;
    @SerializedName("maker")
    private int maker;
    @SerializedName("maker_name")
    private String makerName;
    @SerializedName("receiver")
    private int receiver;
    @SerializedName("expend")
    private String expend;
    @SerializedName("maker_face")
    private String makerFace;
    @SerializedName("others")
    private ArrayList<ClassroomMessageCard> cards;

    /**
     * audio, sendStatus and jobId carry no SerializedName, so Gson maps them by their field names.
     */
    private ZYAudio audio;

    @SerializedName("cacheId")
    private int cacheId;

    private int sendStatus;

    private long jobId;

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
        String msgContent;
        // With no cards, the plain content field is the preview.
        if (cards == null || cards.size() == 0) {
            msgContent = content;
        } else {
            // Only the last card counts: a text card gives its msgContent, and any other card type
            // gives the title of its first material.
            ClassroomMessageCard card = cards.get(cards.size() - 1);
            if (card.getMsgType() == ClassroomMessageCard.MSG_TYPE_TEXT) {
                msgContent = card.getMsgContent();
            } else {
                // A non-text card must carry at least one material; an empty or null list throws
                // here.
                ClassroomMessageMaterial smm = card.getMaterials().get(0);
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
        // The value is normalized by DatetimeUtil.processTimeToPhpTime before it is stored; Gson
        // parsing sets the field directly and skips this step.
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

    public ArrayList<ClassroomMessageCard> getCards() {
        return cards;
    }

    public void setCards(ArrayList<ClassroomMessageCard> cards) {
        this.cards = cards;
    }

    public String toJsonString() {
        // Uses plain Gson without serializeNulls, so null fields are left out of the JSON.
        return new GsonBuilder().create().toJson(this);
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
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof ClassroomMessage))
            return false;
        ClassroomMessage servingMessage = (ClassroomMessage) o;

        // Same nonzero server id means equal; otherwise two unsent local copies match when they
        // share the same negative cacheId.
        if (servingMessage.id == id && (id != 0 || servingMessage.cacheId == cacheId)) {
            return true;
        } else if (servingMessage.cacheId < 0 && servingMessage.cacheId == cacheId) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * One reply under an answer, parsed from JSON with snake_case keys. AllReplyActivity reads both
 * the author id string and the nested author object.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 问题回答下的回复
 */
public class TReply extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Parsed with Integer.valueOf for the delete check, so it must hold a decimal int.
     */
    @SerializedName(value = "user_id")
    private String userId;

    /**
     * The answer this reply belongs to, as a string id.
     */
    @SerializedName(value = "answer_id")
    private String answerId;

    @SerializedName(value = "reply_text")
    private String replyText;

    @SerializedName(value = "add_time")
    private long addTime;

    /**
     * Its name builds the "回复 name：" prefix, and its id becomes the next recipient when this reply
     * is tapped.
     */
    @SerializedName(value = "reply_user")
    private TUser1 replyUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public TUser1 getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(TUser1 replyUser) {
        this.replyUser = replyUser;
    }

}

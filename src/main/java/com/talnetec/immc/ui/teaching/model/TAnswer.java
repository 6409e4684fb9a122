/*
 * Gson-mapped answer to a problem, with its author and the replies under it. Since
 * AllReplyActivity reads it with getSerializableExtra, it travels in intents. AllReplyActivity
 * edits its replies list in place before posting it in events.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 问题的回答
 */
public class TAnswer extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;

    @SerializedName(value = "problem_id")
    private String problemId;

    @SerializedName(value = "answer_text")
    private String answerText;

    /**
     * Passed to DatetimeUtil.convertDateTime for display.
     */
    @SerializedName(value = "add_time")
    private long addTime;

    /**
     * Supplies the name shown and the id used as the default reply recipient.
     */
    @SerializedName(value = "answer_user")
    private TUser1 answerUser;

    /**
     * Null when the response carries no replies; AllReplyActivity replaces null with an empty list
     * before using it.
     */
    private List<TReply> replies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public TUser1 getAnswerUser() {
        return answerUser;
    }

    public void setAnswerUser(TUser1 answerUser) {
        this.answerUser = answerUser;
    }

    public List<TReply> getReplies() {
        return replies;
    }

    public void setReplies(List<TReply> replies) {
        this.replies = replies;
    }

}

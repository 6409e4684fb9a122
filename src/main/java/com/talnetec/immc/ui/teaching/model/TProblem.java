/*
 * A question asked in a course, parsed from JSON: title and text, time, asker, an answer count and
 * the answers themselves. The count and the answers list arrive separately, so the count is not
 * derived from the list.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 课程中的提问
 */
public class TProblem extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;

    @SerializedName(value = "course_id")
    private String courseId;

    private String title;

    @SerializedName(value = "problem_text")
    private String problemText;

    /**
     * Same add_time key and long type as in TAnswer and TReply.
     */
    @SerializedName(value = "add_time")
    private long addTime;

    /**
     * A string, not a number, so callers that need arithmetic must parse it.
     */
    @SerializedName(value = "answer_count")
    private String answerCount;

    /**
     * The asker as TUser1, the same model used for answer and reply authors.
     */
    private TUser1 user;

    /**
     * Null when the key is absent; each TAnswer then carries its own replies.
     */
    private List<TAnswer> answers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProblemText() {
        return problemText;
    }

    public void setProblemText(String problemText) {
        this.problemText = problemText;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public TUser1 getUser() {
        return user;
    }

    public void setUser(TUser1 user) {
        this.user = user;
    }

    public List<TAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<TAnswer> answers) {
        this.answers = answers;
    }

}

/*
 * A discussion or question thread under a course or a teacher, with its author and content. The
 * type string decides which icon is shown; AskTeacherQuastionActivity creates talks of
 * TYPE_QUESTION.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.R;

/**
 * 课程或教师下的话题(讨论, 提问)
 */
public class TTalk extends BaseTModel {
    private static final long serialVersionUID = 1L;

    /**
     * Compared against type with equals, so spelling and case must match exactly.
     */
    public static final String TYPE_QUESTION = "question";
    public static final String TYPE_DISCUSSION = "discussion";

    private long id;

    /**
     * Like teacherId, a long that reads 0 when the JSON leaves it out.
     */
    private long courseId;

    private long teacherId;

    private String title;

    private String content;

    /**
     * 话题类型: question|discussion
     */
    private String type;

    private long createdTime;

    private TUser user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    /**
     * 提问与讨论各有图标
     */
    public int getTalkTypeIcon() {
        // Only the exact string question gives the question icon; discussion, any other value and
        // null all give the discussion icon. Calling equals on the constant keeps a null type from
        // throwing.
        return TYPE_QUESTION.equals(type) ? R.drawable.icon_talk_type_question
                : R.drawable.icon_talk_type_discussion;
    }
}

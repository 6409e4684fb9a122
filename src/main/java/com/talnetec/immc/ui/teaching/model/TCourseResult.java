/*
 * Result of a course lookup: the course, the current user's membership if there is one, and a
 * favourite flag read from the JSON key userFavorited.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课程查询结果
 */
public class TCourseResult extends BaseTModel {
    /**
     * 如果当前用户已经加入该课程，则member字段不会为空
     */
    private TCourseMember member;
    private TCourse course;
    /**
     * 当前用户是否已收藏了此课程
     */
    @SerializedName(value = "userFavorited")
    private boolean isFavorited;

    public TCourseMember getMember() {
        return member;
    }

    public void setMember(TCourseMember member) {
        this.member = member;
    }

    /**
     * Join state is derived rather than stored: it is true exactly when member is non-null, with
     * no separate flag to keep in sync.
     */
    public boolean hasJoined() {
        return this.member != null;
    }

    public TCourse getCourse() {
        return course;
    }

    public void setCourse(TCourse course) {
        this.course = course;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
}

/*
 * A user of the teaching section, with profile text, avatars, counters, a followed flag and a role
 * list. needShowUserTypeIcon and getUserTypeIcon work as a pair: the first decides from roles, and
 * the second always returns the teacher icon, so its result only means something after the first
 * returns true. Equality and hashing use the id alone, so a TUser from
 * ChangeFollowedTeacherStateEvent matches the copy in a list.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.R;

import java.util.List;

/**
 * 教学板块的用户(教师)Model类(新版接口)
 */
public class TUser extends BaseTModel {
    private static final long serialVersionUID = 1L;

    /**
     * The only role value the icon check looks for; matching is exact and case-sensitive.
     */
    public static final String ROLE_TEACHER = "ROLE_TEACHER";

    private long id;

    /**
     * 用户编码, 管理员为administrator
     */
    private String code;

    private String name;

    /**
     * 个人简介
     */
    private String about;

    /**
     * 所属学院
     */
    private String college;

    private String mediumAvatar;

    private String largeAvatar;

    /**
     * 粉丝数
     */
    private String follower;

    /**
     * 所授课程数
     */
    private String courseNum;

    /**
     * 当前用户是否已关注此人 1|0
     */
    private int followed;

    /**
     * 用户角色, 如ROLE_USER, ROLE_TEACHER
     */
    private List<String> roles;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getMediumAvatar() {
        return mediumAvatar;
    }

    public void setMediumAvatar(String mediumAvatar) {
        this.mediumAvatar = mediumAvatar;
    }

    public String getLargeAvatar() {
        return largeAvatar;
    }

    public void setLargeAvatar(String largeAvatar) {
        this.largeAvatar = largeAvatar;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(String courseNum) {
        this.courseNum = courseNum;
    }

    /**
     * Returns the raw 1 or 0, and callers compare it themselves.
     */
    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    /**
     * 教师显示身份图标
     */
    public boolean needShowUserTypeIcon() {
        // Null roles give false instead of throwing; for example, roles [ROLE_USER, ROLE_TEACHER]
        // give true and [ROLE_USER] gives false.
        return roles != null && roles.contains(ROLE_TEACHER);
    }

    public int getUserTypeIcon() {
        // Returns the teacher icon without checking roles.
        return R.drawable.icon_user_type_teacher;
    }

    /**
     * 以用户id判断是否为同一用户
     */
    @Override
    public boolean equals(Object o) {
        // Name, avatars and followed state are ignored, so a copy with a changed followed flag
        // still equals the old one.
        return o instanceof TUser && ((TUser) o).id == id;
    }

    @Override
    public int hashCode() {
        // Same fold as TCourse.hashCode, which keeps it consistent with equality on id.
        return (int) (id ^ (id >>> 32));
    }
}

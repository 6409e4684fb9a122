/*
 * A course member entry linking a user to the course with a role string. The member id is its own
 * and separate from the user's id.
 */
package com.talnetec.immc.ui.teaching.model;

/**
 * 课程成员
 */
public class TCourseMember extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private long id;

    private String role;

    private TUser user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

}

/*
 * New-style course model that also serves as a message group by extending TMessageGroup. It
 * carries titles, two cover image sizes and the newest message. Identity is the numeric id alone,
 * so two instances loaded at different times compare equal and hash alike, which lets collections
 * find or replace a course by id.
 */
package com.talnetec.immc.ui.teaching.model;

/**
 * 教学板块的课程Model类(新版接口), 同时作为课程消息组
 */
public class TCourse extends TMessageGroup {
    private static final long serialVersionUID = 1L;

    private long id;

    /**
     * 课程标题
     */
    private String title;

    /**
     * 课程副标题
     */
    private String subtitle;

    /**
     * 课程封面小图
     */
    private String smallPicture;

    /**
     * 课程封面中图
     */
    private String middlePicture;

    /**
     * 最新一条课程消息
     */
    private TCourseMessage lastestMessage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public String getMiddlePicture() {
        return middlePicture;
    }

    public void setMiddlePicture(String middlePicture) {
        this.middlePicture = middlePicture;
    }

    public TCourseMessage getLastestMessage() {
        return lastestMessage;
    }

    public void setLastestMessage(TCourseMessage lastestMessage) {
        this.lastestMessage = lastestMessage;
    }

    /**
     * 以课程id判断是否为同一课程
     */
    @Override
    public boolean equals(Object o) {
        // Also false for null; titles, pictures and the message are ignored, so an updated copy
        // equals the old one.
        return o instanceof TCourse && ((TCourse) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int: id 5 gives 5, and id 4294967297 gives 4294967296 after
        // the xor, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }
}

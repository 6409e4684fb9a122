/*
 * A lesson note parsed from JSON, with its course and mapping references, the note text, a time, a
 * praise field and the author. The praised state arrives as an int, and isPraise turns it into a
 * boolean.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课时笔记
 */
public class TNote extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;

    @SerializedName(value = "course_id")
    private String courseId;

    /**
     * String ids, like id and courseId, so they are compared as text.
     */
    @SerializedName(value = "mapping_id")
    private String mappingId;

    @SerializedName(value = "mapping_name")
    private String mappingName;

    @SerializedName(value = "note_text")
    private String noteText;

    /**
     * The raw long as delivered; no unit is fixed here.
     */
    private long time;

    /**
     * Kept as the raw string from the response; nothing here parses it.
     */
    private String praise;

    /**
     * Gson fills this int, and a missing key leaves 0, which reads as not praised.
     */
    @SerializedName(value = "is_praise")
    private int isPraise;

    private TUser1 user;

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

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    /**
     * is_praise为1时表示当前用户已赞
     */
    public boolean isPraise() {
        // Only exactly 1 counts: 0, 2 or -1 all give false.
        return isPraise == 1;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public TUser1 getUser() {
        return user;
    }

    public void setUser(TUser1 user) {
        this.user = user;
    }

}

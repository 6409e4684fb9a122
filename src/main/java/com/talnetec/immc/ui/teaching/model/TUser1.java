/*
 * Plain Gson data holder for a user as the older teaching API returns it: id, name, face and note,
 * each read and written through its own getter and setter pair.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 旧版教学接口中的用户
 */
public class TUser1 extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String face;

    /**
     * Gson reads and writes this field under the JSON key people_note, not under the Java field
     * name.
     */
    @SerializedName(value = "people_note")
    private String peopleNote;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPeopleNote() {
        return peopleNote;
    }

    public void setPeopleNote(String peopleNote) {
        this.peopleNote = peopleNote;
    }

}

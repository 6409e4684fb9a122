/*
 * Course model for the teaching section, filled from JSON keys such as is_study, course_summary,
 * student_num and img_url, with the creator under the key "user" and the course's lessons as a
 * TLesson1 list. Join state is kept as an int flag and read through hasJoined. The summary getter
 * substitutes a localized placeholder from the app context when the server value is empty.
 * Equality compares only id.
 */
package com.talnetec.immc.ui.teaching.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.util.List;

/**
 * 教学板块的课程Model类
 */
public class TCourse1 extends TMessageGroup {
    private static final long serialVersionUID = 1L;
    private String id;


    /**
     * 课程名称
     */
    private String name;

    /**
     * 是否已加入学习 1|0
     */
    @SerializedName(value = "is_study")
    private int isStudy;

    @SerializedName(value = "last_study")
    private String lastStudy;

    @SerializedName(value = "last_study_id")
    private String lastStudyId;


    private long data;

    /**
     * 课程简介
     */
    @SerializedName(value = "course_summary")
    private String courseSummary;

    /**
     * 学习人数
     */
    @SerializedName(value = "student_num")
    private String studentNum;

    /**
     * 已看人数
     */
    @SerializedName(value = "see_num")
    private String seeNum;

    /**
     * 课程封面图片链接
     */
    @SerializedName(value = "img_url")
    private String imgUrl;


    /**
     * 课程创建者
     */
    @SerializedName(value = "user")
    private TUser1 createUser;


    /**
     * 课程下的课时
     */
    private List<TLesson1> lessonList;

    /**
     * Leaves every field at its default, so isStudy is 0 and hasJoined returns false until it is
     * set.
     */
    public TCourse1() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * True only for isStudy == 1; 0 or any other value means not joined.
     */
    public boolean hasJoined() {
        return isStudy == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsStudy() {
        return isStudy;
    }

    public String getLastStudy() {
        return lastStudy;
    }

    public void setLastStudy(String lastStudy) {
        this.lastStudy = lastStudy;
    }

    public String getLastStudyId() {
        return lastStudyId;
    }

    public void setLastStudyId(String lastStudyId) {
        this.lastStudyId = lastStudyId;
    }

    public void setIsStudy(int isStudy) {
        this.isStudy = isStudy;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    /**
     * When StringUtil.isEmpty reports the stored summary empty, this returns the
     * none_summary_current string from App.getAppContext() instead. Callers therefore get display
     * text rather than the raw value, and App's context must be available.
     */
    public String getCourseSummary() {
        return StringUtil.isEmpty(this.courseSummary) ?
                App.getAppContext().getString(R.string.none_summary_current) :
                this.courseSummary;
    }

    public void setCourseSummary(String courseSummary) {
        this.courseSummary = courseSummary;
    }

    public String getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(String studentNum) {
        this.studentNum = studentNum;
    }

    public String getSeeNum() {
        return seeNum;
    }

    public void setSeeNum(String seeNum) {
        this.seeNum = seeNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public TUser1 getCreateUser() {
        return createUser;
    }

    public void setCreateUser(TUser1 createUser) {
        this.createUser = createUser;
    }

    /**
     * Returns the stored list reference itself, so changes made through it change this course's
     * lessons.
     */
    public List<TLesson1> getLessonList() {
        return lessonList;
    }

    public void setLessonList(List<TLesson1> lessonList) {
        this.lessonList = lessonList;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null, for objects that are not TCourse1, and for a differing id; two
        // null ids count as equal. Because the check uses instanceof, subclass instances can also
        // match by id.
        if (o == null || !(o instanceof TCourse1)
                || !(this.id == null ? ((TCourse1) o).id == null : this.id.equals(((TCourse1) o).id)))
            return false;
        else
            return true;
    }


}

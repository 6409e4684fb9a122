/*
 * Gson target for a teaching search response, holding new-style course and teacher lists beside an
 * old-style course list. Which lists are filled depends on the response, and absent ones stay
 * null.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 教学搜索结果: 新版接口返回courses与teachers, 旧版接口在list中返回课程
 */
public class SearchTeachingResult extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private List<TCourse> courses;

    private List<TUser> teachers;

    /**
     * Filled from the JSON key "list", not from courseList.
     */
    @SerializedName(value = "list")
    private List<TCourse1> courseList;

    public List<TCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<TCourse> courses) {
        this.courses = courses;
    }

    public List<TUser> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<TUser> teachers) {
        this.teachers = teachers;
    }

    public List<TCourse1> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<TCourse1> courseList) {
        this.courseList = courseList;
    }
}

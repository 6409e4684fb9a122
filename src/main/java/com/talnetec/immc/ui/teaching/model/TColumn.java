/*
 * A recommendation column as parsed from JSON: its id, title and type, the category and ordering
 * it was built from, how many items to show, and the course or teacher items. Missing keys leave
 * the numbers at 0 and the lists at null, so callers should check the list that matches the type.
 */
package com.talnetec.immc.ui.teaching.model;

import java.util.List;

/**
 * 教学板块推荐页的栏目: 课程栏目(type=course)或教师栏目(type=teacher)
 */
public class TColumn extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private long id;

    private String title;

    private String type;

    /**
     * An int category id, unlike the long id of the column itself.
     */
    private int categoryId;

    private String orderType;

    /**
     * An int, so it is 0 when the key is absent.
     */
    private int showCount;

    /**
     * Course items of the column; teachers holds the items of a teacher column.
     */
    private List<TCourse> course;

    private List<TUser> teachers;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public List<TCourse> getCourse() {
        return course;
    }

    public void setCourse(List<TCourse> course) {
        this.course = course;
    }

    public List<TUser> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<TUser> teachers) {
        this.teachers = teachers;
    }

}

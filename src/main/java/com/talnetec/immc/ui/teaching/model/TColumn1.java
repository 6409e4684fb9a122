/*
 * Old-style recommended column: a key, a display name and its courses as TCourse1, where TColumn
 * holds TCourse.
 */
package com.talnetec.immc.ui.teaching.model;

import java.util.List;

/**
 * 旧版教学接口的推荐课程栏目
 */
public class TColumn1 extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    /**
     * Null when the JSON has no course entry.
     */
    private List<TCourse1> course;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TCourse1> getCourse() {
        return course;
    }

    public void setCourse(List<TCourse1> course) {
        this.course = course;
    }

}

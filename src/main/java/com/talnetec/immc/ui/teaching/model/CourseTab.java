/*
 * Pairs a course ID with the BaseCourseTabFragment subclass that renders one course tab, so the
 * code that builds tabs can create that fragment for the course from the stored Class.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.ui.teaching.course.BaseCourseTabFragment;

/**
 * 课程选项卡
 */
public class CourseTab {
    /**
     * 当前课程ID
     */
    private String courseId;
    /**
     * 选项卡对应Fragment类
     */
    private Class<? extends BaseCourseTabFragment> fragmentClass;

    public CourseTab() {
        super();
    }

    public CourseTab(String courseId,
                     Class<? extends BaseCourseTabFragment> fragmentClass) {
        super();
        this.courseId = courseId;
        this.fragmentClass = fragmentClass;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public Class<? extends BaseCourseTabFragment> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * The parameter is Class<BaseCourseTabFragment> with no wildcard, so a subclass literal won't
     * compile here; set a subclass through the two-argument constructor instead.
     */
    public void setFragmentClass(Class<BaseCourseTabFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }


}

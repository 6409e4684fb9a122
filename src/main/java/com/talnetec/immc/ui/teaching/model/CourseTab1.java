/*
 * Same pairing as CourseTab, but for BaseCourseTabFragment1: a course ID plus the fragment class
 * that shows one course tab.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.ui.teaching.course.BaseCourseTabFragment1;

public class CourseTab1 {
    /**
     * 当前课程ID
     */
    private String courseId;
    /**
     * 选项卡对应Fragment类
     */
    private Class<? extends BaseCourseTabFragment1> fragmentClass;

    public CourseTab1() {
        super();
    }

    public CourseTab1(String courseId,
                     Class<? extends BaseCourseTabFragment1> fragmentClass) {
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

    public Class<? extends BaseCourseTabFragment1> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Unlike the getter and the constructor, this setter takes exactly
     * Class<BaseCourseTabFragment1>, so a subclass's Class has to go through the two-argument
     * constructor.
     */
    public void setFragmentClass(Class<BaseCourseTabFragment1> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}

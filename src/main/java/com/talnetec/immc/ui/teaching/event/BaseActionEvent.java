/*
 * Holds an action and a course id, both set once in the constructor and only read afterwards.
 */
package com.talnetec.immc.ui.teaching.event;

/**
 * 教学板块动作事件基类: 动作类型与所属课程id
 */
public class BaseActionEvent {
  private CommonAction action;
  private String courseId;

  public BaseActionEvent(CommonAction action, String courseId) {
    this.action = action;
    this.courseId = courseId;
  }

  public CommonAction getAction() {
    return action;
  }

  public String getCourseId() {
    return courseId;
  }
}

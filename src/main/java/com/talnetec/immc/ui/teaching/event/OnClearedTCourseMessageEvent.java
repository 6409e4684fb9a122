/*
 * Carries only the course id, as a long, of the course whose message records were cleared.
 */
package com.talnetec.immc.ui.teaching.event;

/**
 * 某课程的消息记录被清空后发出的事件
 */
public class OnClearedTCourseMessageEvent {
  private long courseId;

  public OnClearedTCourseMessageEvent(long courseId) {
    this.courseId = courseId;
  }

  public long getCourseId() {
    return courseId;
  }
}

/*
 * Carries a TCourse and a TCourseMessage together, plus a flag that stays false until set. The
 * flag setter returns this, so a caller can chain it onto the constructor, as in new
 * InsertOrUpdateTcourseOrTCourseMsgEvent(course, msg).setOnlyResetUnReadCount(true), and post the
 * result in one expression.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

public class InsertOrUpdateTcourseOrTCourseMsgEvent {

  private TCourse course;
  private TCourseMessage courseMessage;
  private boolean isOnlyResetUnReadCount;

  public InsertOrUpdateTcourseOrTCourseMsgEvent(TCourse course, TCourseMessage courseMessage) {
    this.course = course;
    this.courseMessage = courseMessage;
  }

  public TCourse getCourse() {
    return course;
  }

  public void setCourse(TCourse course) {
    this.course = course;
  }

  public TCourseMessage getCourseMessage() {
    return courseMessage;
  }

  public void setCourseMessage(TCourseMessage courseMessage) {
    this.courseMessage = courseMessage;
  }

  public boolean isOnlyResetUnReadCount() {
    return isOnlyResetUnReadCount;
  }

  public InsertOrUpdateTcourseOrTCourseMsgEvent setOnlyResetUnReadCount(boolean isOnlyResetUnReadCount) {
    this.isOnlyResetUnReadCount = isOnlyResetUnReadCount;
    return this;
  }
}

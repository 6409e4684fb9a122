/*
 * Adds a TComment to the action and course id handed to BaseActionEvent, so one event says what
 * was done, in which course, to which comment.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TComment;

public class CommentActionEvent extends BaseActionEvent {
  private TComment comment;

  public CommentActionEvent(CommonAction action, String courseId, TComment comment) {
    super(action, courseId);
    this.comment = comment;
  }

  public TComment getComment() {
    return comment;
  }

  public void setComment(TComment comment) {
    this.comment = comment;
  }
}

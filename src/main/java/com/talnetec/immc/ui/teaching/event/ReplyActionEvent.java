/*
 * Adds the TAnswer acted on to the CommonAction and course id that the BaseActionEvent constructor
 * receives.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TAnswer;

public class ReplyActionEvent extends BaseActionEvent {
  private TAnswer answer;

  public ReplyActionEvent(CommonAction action, String courseId, TAnswer answer) {
    super(action, courseId);
    this.answer = answer;
  }

  public TAnswer getAnswer() {
    return answer;
  }

  public void setAnswer(TAnswer answer) {
    this.answer = answer;
  }
}

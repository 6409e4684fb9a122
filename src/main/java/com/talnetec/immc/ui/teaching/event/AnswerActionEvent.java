/*
 * Extends BaseActionEvent, whose constructor takes the CommonAction and course id, with the
 * TProblem the action applies to; the problem stays replaceable through its setter.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TProblem;

public class AnswerActionEvent extends BaseActionEvent {
  private TProblem question;

  public AnswerActionEvent(CommonAction action, String courseId, TProblem question) {
    super(action, courseId);
    this.question = question;
  }

  public TProblem getQuestion() {
    return question;
  }

  public void setQuestion(TProblem question) {
    this.question = question;
  }
}

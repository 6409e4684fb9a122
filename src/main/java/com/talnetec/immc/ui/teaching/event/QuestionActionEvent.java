/*
 * Matches AnswerActionEvent field for field, a CommonAction and course id for BaseActionEvent plus
 * a TProblem, so subscribers separate the two only by event type.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TProblem;

public class QuestionActionEvent extends BaseActionEvent {
  private TProblem question;

  public QuestionActionEvent(CommonAction action, String courseId, TProblem question) {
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

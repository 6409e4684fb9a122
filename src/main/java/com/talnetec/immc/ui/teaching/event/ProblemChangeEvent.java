/*
 * Carries one TProblem, set at construction and replaceable; unlike the action events it holds no
 * CommonAction or course id.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TProblem;

public class ProblemChangeEvent {
  private TProblem tProblem;

  public TProblem gettProblem() {
    return tProblem;
  }

  public void settProblem(TProblem tProblem) {
    this.tProblem = tProblem;
  }

  public ProblemChangeEvent(TProblem tProblem) {
    this.tProblem = tProblem;
  }
}

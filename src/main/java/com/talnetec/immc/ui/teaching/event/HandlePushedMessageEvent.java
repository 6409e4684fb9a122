/*
 * Wraps one pushed message string, fixed at construction because there is no setter.
 */
package com.talnetec.immc.ui.teaching.event;

public class HandlePushedMessageEvent {
  private String message;

  public HandlePushedMessageEvent(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}

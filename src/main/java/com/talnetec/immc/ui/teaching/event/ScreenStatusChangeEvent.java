/*
 * Reports one screen flag, true when the screen is off, fixed at construction with no setter.
 */
package com.talnetec.immc.ui.teaching.event;

public class ScreenStatusChangeEvent {
  private boolean isScreenOff;

  public ScreenStatusChangeEvent(boolean isScreenOff) {
    this.isScreenOff = isScreenOff;
  }

  public boolean isScreenOff() {
    return isScreenOff;
  }
}

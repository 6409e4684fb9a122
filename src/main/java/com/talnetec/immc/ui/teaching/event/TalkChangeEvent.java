/*
 * Carries one TTalk, set at construction and replaceable through its setter.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TTalk;

public class TalkChangeEvent {
  private TTalk talk;

  public TalkChangeEvent(TTalk talk) {
    this.talk = talk;
  }

  public TTalk getTalk() {
    return talk;
  }

  public void setTalk(TTalk talk) {
    this.talk = talk;
  }
}

/*
 * Carries one TSpace as a mutable event payload, set in the constructor and replaceable through
 * its setter.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TSpace;

public class AddSpaceEvent {
 private TSpace tSpace;

  public AddSpaceEvent(TSpace tSpace) {
    this.tSpace = tSpace;
  }

  public TSpace gettSpace() {
    return tSpace;
  }

  public void settSpace(TSpace tSpace) {
    this.tSpace = tSpace;
  }
}

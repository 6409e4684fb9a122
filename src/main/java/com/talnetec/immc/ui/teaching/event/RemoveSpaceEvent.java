/*
 * Carries one TSpace exactly as AddSpaceEvent does; subscribers tell the two apart only by event
 * type.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TSpace;

public class RemoveSpaceEvent {
 private TSpace tSpace;

  public RemoveSpaceEvent(TSpace tSpace) {
    this.tSpace = tSpace;
  }

  public TSpace gettSpace() {
    return tSpace;
  }

  public void settSpace(TSpace tSpace) {
    this.tSpace = tSpace;
  }
}

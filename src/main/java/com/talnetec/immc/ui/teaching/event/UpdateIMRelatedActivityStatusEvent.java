/*
 * Wraps one IMRelatedActivityStatus, fixed at construction because the class offers a getter but
 * no setter.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.im.model.IMRelatedActivityStatus;

public class UpdateIMRelatedActivityStatusEvent {
  private IMRelatedActivityStatus status;

  public UpdateIMRelatedActivityStatusEvent(IMRelatedActivityStatus status) {
    this.status = status;
  }

  public IMRelatedActivityStatus getStatus() {
    return status;
  }
}

/*
 * Carries one int count as the payload, passed through unchanged with no range check.
 */
package com.talnetec.immc.ui.teaching.event;

public class UpdateNewTechingMessageCount {

  private int updateCount;

  public UpdateNewTechingMessageCount(int updateCount) {
    this.updateCount = updateCount;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public void setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
  }
}

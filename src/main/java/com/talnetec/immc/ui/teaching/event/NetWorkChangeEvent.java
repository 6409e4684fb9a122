/*
 * Carries no data, so only its type tells a subscriber anything.
 */
package com.talnetec.immc.ui.teaching.event;

public class NetWorkChangeEvent {
  public NetWorkChangeEvent() {
  }
}

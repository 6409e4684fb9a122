/*
 * Holds no fields; subscribers react to the event type alone.
 */
package com.talnetec.immc.ui.teaching.event;

public class OnUpdatedOneTeachingMessageGroupNotifyState {

  public OnUpdatedOneTeachingMessageGroupNotifyState() {

  }
}

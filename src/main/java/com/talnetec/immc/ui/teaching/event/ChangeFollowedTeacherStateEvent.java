/*
 * Wraps the teacher whose followed state changed; TUser equality is by id, so receivers can match
 * it in their lists.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TUser;

/**
 * 关注/取消关注某位老师后发出的事件
 */
public class ChangeFollowedTeacherStateEvent {
  private TUser tUser;

  public ChangeFollowedTeacherStateEvent(TUser tUser) {
    this.tUser = tUser;
  }

  public TUser gettUser() {
    return tUser;
  }
}

/*
 * Joins a TNote to the CommonAction and course id kept by BaseActionEvent, forming one note action
 * notice.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TNote;

public class NoteActionEvent extends BaseActionEvent {
  private TNote note;

  public NoteActionEvent(CommonAction action, String courseId, TNote note) {
    super(action, courseId);
    this.note = note;
  }

  public TNote getNote() {
    return note;
  }

  public void setNote(TNote note) {
    this.note = note;
  }
}

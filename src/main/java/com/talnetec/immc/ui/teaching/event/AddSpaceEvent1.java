/*
 * Pairs a TSpace1 with a TLesson1 as one event payload; BaseLearnLessonFragment builds it once a
 * lesson's details have loaded and posts it on the default EventBus.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TSpace1;

public class AddSpaceEvent1 {
 private TSpace1 tSpace;
 private TLesson1 tLesson;

  public AddSpaceEvent1(TSpace1 tSpace,TLesson1 tLesson) {
    this.tSpace = tSpace;
    this.tLesson = tLesson;
  }

  public TSpace1 gettSpace() {
    return tSpace;
  }

  public void settSpace(TSpace1 tSpace) {
    this.tSpace = tSpace;
  }

  public TLesson1 gettLesson() {
    return tLesson;
  }

  public void settLesson(TLesson1 tLesson) {
    this.tLesson = tLesson;
  }
}

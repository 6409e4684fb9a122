/*
 * Event object that carries one WeiboDraft, plus an optional ExtraAction that stays null unless a
 * caller sets it.
 */
package com.talnetec.immc.ui.home.event;

import com.talnetec.immc.model.WeiboDraft;
import com.talnetec.immc.ui.message.event.ExtraAction;

public class OnUpdateOneWeiboDraftEvent {
	private WeiboDraft draft;
	private ExtraAction extraAction;
	
	public OnUpdateOneWeiboDraftEvent(WeiboDraft draft) {
		this.draft = draft;
	}

	public WeiboDraft getDraft() {
		return draft;
	}

	public void setDraft(WeiboDraft draft) {
		this.draft = draft;
	}

	public ExtraAction getExtraAction() {
		return extraAction;
	}

	/**
	 * Returns this so the extra action can be chained directly onto the constructor call.
	 */
	public OnUpdateOneWeiboDraftEvent setExtraAction(ExtraAction extraAction) {
		this.extraAction = extraAction;
		return this;
	}
}

/*
 * Event object that carries a MassSendHistory to subscribers. The history is set at construction
 * and can be replaced through the setter.
 */
package com.talnetec.immc.event;

import com.talnetec.immc.model.MassSendHistory;

public class OnPostCreateOneMassSendEvent {
	
	private MassSendHistory history;
	
	public OnPostCreateOneMassSendEvent(MassSendHistory history) {
		this.history = history;
	}

	public MassSendHistory getHistory() {
		return history;
	}

	public void setHistory(MassSendHistory history) {
		this.history = history;
	}
	
	
}

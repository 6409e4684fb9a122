/*
 * Mutable event carrying one PLMessage to subscribers; it has no logic beyond getting and setting
 * that message.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.PLMessage;

public class ClearPlMsgEvent {
	private PLMessage plMessage;

	public ClearPlMsgEvent(PLMessage plMessage) {
		this.plMessage = plMessage;
	}

	public PLMessage getPlMessage() {
		return plMessage;
	}

	public void setPlMessage(PLMessage plMessage) {
		this.plMessage = plMessage;
	}
}

/*
 * Event object holding the one live-interaction message that has arrived; the setter lets the held
 * message be replaced.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.model.LiveInteractionMessage;

/**
 * 直播互动消息到达的事件
 *
 */
public class LiveInteractionMsgArrivedEvent {

	private LiveInteractionMessage msg;

	public LiveInteractionMsgArrivedEvent(LiveInteractionMessage msg) {
		this.msg = msg;
	}

	public LiveInteractionMessage getMsg() {
		return msg;
	}

	public void setMsg(LiveInteractionMessage msg) {
		this.msg = msg;
	}
}

/*
 * Holds one live-interaction message for receivers of this success event; the public setter allows
 * swapping it after construction.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.model.LiveInteractionMessage;

/**
 * 发送直播互动成功的事件
 *
 */
public class OnPublishLiveInteractionMessageOkEvent {

	private LiveInteractionMessage message;

	public OnPublishLiveInteractionMessageOkEvent(LiveInteractionMessage message) {
		this.message = message;
	}

	public LiveInteractionMessage getMessage() {
		return message;
	}

	public void setMessage(LiveInteractionMessage message) {
		this.message = message;
	}
}

/*
 * Holds the live-interaction message still being sent, for receivers of this event; the getter and
 * setter read and replace that single field.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.model.LiveInteractionMessage;

/**
 * 正在发送直播互动的事件
 *
 */
public class OnPublishingLiveInteractionMessageEvent {

	private LiveInteractionMessage message;

	public OnPublishingLiveInteractionMessageEvent(LiveInteractionMessage message) {
		this.message = message;
	}

	public LiveInteractionMessage getMessage() {
		return message;
	}

	public void setMessage(LiveInteractionMessage message) {
		this.message = message;
	}
}

/*
 * Holds one live-interaction message for receivers of this failure event; the field stays null if
 * the constructor is given null.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.model.LiveInteractionMessage;

/**
 * 发送直播互动失败的事件
 *
 */
public class OnPublishLiveInteractionMessageNgEvent {

	private LiveInteractionMessage message;

	public OnPublishLiveInteractionMessageNgEvent(LiveInteractionMessage message) {
		this.message = message;
	}

	public LiveInteractionMessage getMessage() {
		return message;
	}

	public void setMessage(LiveInteractionMessage message) {
		this.message = message;
	}
}

/*
 * Wraps a single live-interaction message, which getMsg reads and setMsg replaces; the field stays
 * null if the constructor is given null.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.model.LiveInteractionMessage;

/**
 * 直播中的A输入互动消息，输到达时，需要在聊天板闪现
 *
 */
public class WillReplayLiveMessageEvent {

	private LiveInteractionMessage msg;

	public WillReplayLiveMessageEvent(LiveInteractionMessage msg) {
		this.msg = msg;
	}

	public LiveInteractionMessage getMsg() {
		return msg;
	}

	public void setMsg(LiveInteractionMessage msg) {
		this.msg = msg;
	}
}

/*
 * Wraps one Weibo as an event object; the weibo is set once in the constructor and cannot be
 * replaced.
 */
package com.talnetec.immc.ui.home.event;

import com.talnetec.immc.model.Weibo;

/**
 * Carries a weibo that was moved to another organization, so that lists of the old one drop it.
 */
public class TransferWeiboEvent {
	private Weibo weibo;

	public TransferWeiboEvent(Weibo weibo) {
		this.weibo = weibo;
	}

	public Weibo getWeibo() {
		return weibo;
	}
}

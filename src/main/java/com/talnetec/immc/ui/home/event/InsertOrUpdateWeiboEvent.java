/*
 * Wraps one Weibo as an event object together with a flag that a sender may switch on after
 * construction.
 */
package com.talnetec.immc.ui.home.event;

import com.talnetec.immc.model.Weibo;

/**
 * Carries a weibo that was published, changed or marked deleted. publishNewWeiboOperate is true
 * only for a newly published weibo; its setter returns this so it can be chained.
 */
public class InsertOrUpdateWeiboEvent {
	private Weibo weibo;
	/**
	 * Stays false unless setPublishNewWeiboOperate(true) is called, so an event built with the
	 * constructor alone reads as not new.
	 */
	private boolean publishNewWeiboOperate;

	public InsertOrUpdateWeiboEvent(Weibo weibo) {
		this.weibo = weibo;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public boolean isPublishNewWeiboOperate() {
		return publishNewWeiboOperate;
	}

	public InsertOrUpdateWeiboEvent setPublishNewWeiboOperate(boolean publishNewWeiboOperate) {
		this.publishNewWeiboOperate = publishNewWeiboOperate;
		return this;
	}
}

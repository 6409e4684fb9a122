/*
 * Carries one Newsfeed item as an event payload for viewing or commenting; the item can be read or
 * replaced later.
 */
package com.talnetec.immc.ui.newsfeed.event;

import com.talnetec.immc.ui.newsfeed.model.Newsfeed;

public class ViewOrCommentNewsfeedEvent {

	private Newsfeed newsfeed;
	
	public ViewOrCommentNewsfeedEvent(Newsfeed newsfeed) {
		this.newsfeed = newsfeed;
	}

	public Newsfeed getNewsfeed() {
		return newsfeed;
	}

	public void setNewsfeed(Newsfeed newsfeed) {
		this.newsfeed = newsfeed;
	}
}

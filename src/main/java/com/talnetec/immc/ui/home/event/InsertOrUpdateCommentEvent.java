/*
 * Wraps one Comment as an event object; the comment is set once in the constructor and has no
 * setter.
 */
package com.talnetec.immc.ui.home.event;

import com.talnetec.immc.model.Comment;

/**
 * Carries a comment that was sent, or marked deleted after a failed send.
 */
public class InsertOrUpdateCommentEvent {
	private Comment comment;

	public InsertOrUpdateCommentEvent(Comment comment) {
		this.comment = comment;
	}

	public Comment getComment() {
		return comment;
	}
}

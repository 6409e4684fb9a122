/*
 * Each constructor sets just one field, leaving the other at 0 or null, so a receiver has to check
 * which one is set.
 */
package com.talnetec.immc.ui.home.event;

/**
 * A message for the user from a background job: either a string resource or a text.
 */
public class ToastEvent {
	private int messageResId;
	private String message;

	public ToastEvent(int messageResId) {
		this.messageResId = messageResId;
	}

	public ToastEvent(String message) {
		this.message = message;
	}

	public int getMessageResId() {
		return messageResId;
	}

	public String getMessage() {
		return message;
	}
}

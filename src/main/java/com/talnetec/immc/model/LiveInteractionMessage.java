/*
 * A Weibo subtype with no fields of its own; both constructors only delegate to Weibo, so parsing
 * and behavior are those of its parent.
 */
package com.talnetec.immc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractionMessage extends Weibo {

	public LiveInteractionMessage(JSONObject weiboData) throws JSONException {
		super(weiboData);
	}

	public LiveInteractionMessage() {
	}

	private static final long serialVersionUID = 1L;

}

/*
 * Wraps a Comment built from a JSON object, and equality is delegated to the wrapped comments.
 */
package com.talnetec.immc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeiboComment extends BaseModel {

	private Comment mComment;
	
	public MyWeiboComment(JSONObject jo) throws JSONException {
		// Any JSONException from Comment's constructor passes to the caller.
		mComment = new Comment(jo);
	}
	
	public Comment getComment() {
		return mComment;
	}

	public void setComment(Comment comment) {
		mComment = comment;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof MyWeiboComment) {
			MyWeiboComment other = (MyWeiboComment)o;
			// Calls equals on the other wrapper's comment, so that comment must be non-null.
			if (other.getComment().equals(getComment())) {
				result = true;
			}
		}
		
		return result;
	}

}

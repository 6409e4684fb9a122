/*
 * Wraps an app comment together with the status entity it belongs to, both filled by Gson.
 * getPromptContent shows the entity's text only for comment types 10 and 11.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class MyAppComment extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("app_comment")
	private AppComment mAppComment;
	
	@SerializedName("app_status")
	private SupplyDemand mAppEntity;
	

	
	public AppComment getAppComment() {
		return mAppComment;
	}

	public void setAppComment(AppComment appComment) {
		mAppComment = appComment;
	}
	
	
	public String getPromptContent() {
		String promptContent = "";
		// With no entity the result is "", and the comment is never read.
		if (mAppEntity == null) {
			return promptContent;
		}
		
		// Reached only with an entity present, and it then requires mAppComment to be non-null.
		switch (mAppComment.getType()) {
		case 10:
		case 11:
			promptContent = mAppEntity.getContent();
			break;
		default:
			promptContent = "";
			break;
		}
		return promptContent;
	}
	
	public AppBaseModel getAppEntity() {
		return mAppEntity;
	}

}

/*
 * Pairs a comment count with a list of comments. The count is kept in its own field and is not
 * derived from the list size, so the two can differ.
 */
package com.talnetec.immc.model;

import java.util.List;

/**
 * 应用中心 评论model（包括评论总数和评论列表）
 */
public class AppCommentInfo extends BaseModel  {

	private int mCommentCount;
	private List<AppComment> mComments;
	
	public List<AppComment> getComments() {
		return mComments;
	}

	public void setComments(List<AppComment> comments) {
		this.mComments = comments;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}
		
}

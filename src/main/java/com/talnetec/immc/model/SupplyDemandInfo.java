/*
 * Holds a post together with its comment data as one detail result; both parts start null and are
 * set separately, the comment one through setAppComment.
 */
package com.talnetec.immc.model;

/**
 * 供需详情
 * 
 */
public class SupplyDemandInfo extends BaseModel {

	private SupplyDemand mSupplyDemand;

	private AppCommentInfo mAppCommentInfo;

	public SupplyDemand getSupplyDemand() {
		return mSupplyDemand;
	}

	public void setSupplyDemand(SupplyDemand supplyDemand) {
		mSupplyDemand = supplyDemand;
	}

	public AppCommentInfo getAppComment() {
		return mAppCommentInfo;
	}

	public void setAppComment(AppCommentInfo appCommentInfo) {
		mAppCommentInfo = appCommentInfo;
	}

}

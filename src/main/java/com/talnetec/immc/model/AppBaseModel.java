/*
 * Shared fields for app-center items: an organisation id and name that Gson reads from "orgid" and
 * "orgname". They sit on top of the typed attachment list inherited from BaseTypeDataModel, and
 * each concrete subclass must supply getSummary.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * （发现中的）应用中心 公共字段
 */
public abstract class AppBaseModel extends BaseTypeDataModel {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("orgid")
	protected int mOrgId;
	
	@SerializedName("orgname")
	protected String mOrgName;
	
	public abstract String getSummary();

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int mOrgId) {
		this.mOrgId = mOrgId;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}

}

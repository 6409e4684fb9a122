/*
 * Bundles one unit's details from the server: the Organization under "OrgData", its spokesmen
 * under "Spokesman", and the follower, supply and demand counts. The recruit list has no JSON key
 * annotation and is reached only through its accessors.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 组织架构中的单位信息
 * 
 * 
 */
public class OrganizationInfo extends BaseModel {

	/**
	 * Version tag for Java serialization; changing it stops previously serialized instances from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;

	// 数据部分
	@SerializedName("OrgData")
	private Organization mOrganization;

	// 负责人
	@SerializedName("Spokesman")
	private List<User> mSpokesmen;

	// 关注人数量
	@SerializedName("lookperson_count")
	private int mLookpersonCount;

	// 供应数量
	@SerializedName("supply_count")
	private int mSupplyCount;

	// 需求数量
	@SerializedName("demand_count")
	private int mDemandCount;

	// 创建的招聘信息
	private List<BaseModel> mRecruitModels;

	/**
	 * Returns 0 when the server sent no lookperson_count, because the int field keeps its default.
	 */
	public int getLookpersonCount() {
		return mLookpersonCount;
	}

	public void setLookpersonCount(int lookpersonCount) {
		this.mLookpersonCount = lookpersonCount;
	}

	public int getSupplyCount() {
		return mSupplyCount;
	}

	public void setSupplyCount(int supplyCount) {
		this.mSupplyCount = supplyCount;
	}

	public int getDemandCount() {
		return mDemandCount;
	}

	public void setDemandCount(int demandCount) {
		this.mDemandCount = demandCount;
	}

	public Organization getOrganization() {
		return mOrganization;
	}

	public void setOrganization(Organization organization) {
		this.mOrganization = organization;
	}

	public List<User> getSpokesmen() {
		return mSpokesmen;
	}

	public void setSpokesmen(List<User> spokesmen) {
		this.mSpokesmen = spokesmen;
	}

	public List<BaseModel> getRecruitModels() {
		return mRecruitModels;
	}

	public void setRecruitModels(List<BaseModel> recruitModels) {
		this.mRecruitModels = recruitModels;
	}

	
}

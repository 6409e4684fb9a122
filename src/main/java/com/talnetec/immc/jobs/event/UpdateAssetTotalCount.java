/*
 * Event carrying the new total number of asset query results, fixed when constructed.
 */
package com.talnetec.immc.jobs.event;

/**
 * 资产查询结果总数更新的事件
 */
public class UpdateAssetTotalCount {

	private int totalCount;

	public UpdateAssetTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
}

/*
 * Shows supply and demand entries as a list whose filters (category, type and app id) are kept in
 * fields and passed on every load. A fresh load asks for the first page. A footer load pages
 * forward from the id of the last entry already in the list.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SupplyDemandBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.SupplyDemand.SupplyDemandCategory;
import com.talnetec.immc.model.SupplyDemand.SupplyDemandType;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class SupplyDemandListView extends BaseListView {

	private SupplyDemandCategory category = SupplyDemandCategory.DEFAULT;
	private SupplyDemandType type = SupplyDemandType.SUPPLY;
	private String appId;
	
	public SupplyDemandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	public void setCategory(SupplyDemandCategory category) {
		this.category = category;
	}

	public void setType(SupplyDemandType type) {
		this.type = type;
	}

	public SupplyDemandType getType() {
		return type;
	}
	
	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> data,
			int operateType) {
		super.onRefreshSucceed(data, operateType);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// Filters are read when the load runs, so setCategory, setType and setAppId take effect on
		// the next refresh. They do not start one themselves.
		return SupplyDemandBiz.retrieveSupplyDemands(category, type, appId);
	}
	
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The id of the last loaded entry serves as the paging cursor, so this expects at least
		// one entry to be in listData already.
		SupplyDemand lastSupplyDemand = (SupplyDemand) listData.get(listData.size() - 1);
		return SupplyDemandBiz.retrieveSupplyDemands(category, type, lastSupplyDemand.getId(), appId);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}

/*
 * List view for search results that asks for the "file" list type and, while the search word is
 * empty, returns an empty list instead of querying.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CloudNodeSearchListView extends CloudNodeListView {
	public CloudNodeSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * searchWord is inherited and is set by the search fragment before it calls refreshNew.
	 */
	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		// 搜索词为空串时，不进行搜索
		if(StringUtil.isEmpty(searchWord)) {
			return new ArrayList<BaseModel>();
		}
		return super.doRefreshNew();
	}

	@Override
	protected String getListType() {
		return "file";
	}

}

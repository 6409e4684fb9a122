/*
 * Same second-line format as AtMeAdapter, but built on HomeAdapter1 and only from a Context;
 * AtMeActivity uses this one for its rows.
 */
package com.talnetec.immc.ui.my.notification;

import android.content.Context;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.HomeAdapter1;

import java.util.List;

public class AtMeAdapter1 extends HomeAdapter1 {
	public AtMeAdapter1(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	/**
	 * Joins the converted timestamp, two spaces, the "from" string and the org name.
	 */
	@Override
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return new StringBuilder()
				.append(DatetimeUtil.convertDateTime(weibo
						.getTimestamp()))
				.append("  ").append(context.getString(R.string.from))
				.append(weibo.getOrgName()).toString();
	}

}

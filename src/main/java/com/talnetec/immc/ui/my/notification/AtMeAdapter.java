/*
 * Row adapter for mention posts, built on HomeAdapter from either a Context or a BaseFragment. It
 * changes only the second line of each row to show the post time followed by its org name.
 */
package com.talnetec.immc.ui.my.notification;

import android.content.Context;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.HomeAdapter;

import java.util.List;

public class AtMeAdapter extends HomeAdapter {
	public AtMeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}


	public AtMeAdapter(List<BaseModel> baseModels, BaseFragment fragment) {
		super(baseModels, fragment);
	}

	/**
	 * For example, a post's time, two spaces, the "from" string and its org name give "<time>
	 * <from><orgName>".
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

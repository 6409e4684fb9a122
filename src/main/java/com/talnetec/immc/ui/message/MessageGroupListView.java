/*
 * Backs a message-group list that only refreshes and never loads more pages. A refresh reads the
 * current user's organizations and pairs each organization id with the highest weibo id stored
 * locally for it. It then serializes that list to JSON with Gson, keeping only fields marked with
 * the Expose annotation, applying the shared exclusion strategy and writing nulls. Both refresh
 * callbacks leave the view unchanged.
 */
package com.talnetec.immc.ui.message;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupListView extends BaseListView {

	public MessageGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		return false;
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> data,
			int operateType) {

	}

	@Override
	protected void onRefreshFailed(int operateType) {

	}

	@SuppressWarnings("serial")
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<Organization> orgs = App.getCurrentUser().getOrganizations();

		List<NewMessageCount.OrgWeiboCount> owcs = new ArrayList<>();
		WeiboDao weiboDao = WeiboDao.getInstance();
		// Builds one pair per organization, so a user with no organizations yields an empty list.
		for (Organization org : orgs) {
			int orgId = org.getId();
			// The highest locally stored weibo id for this organization becomes the since id for
			// that organization.
			int sinceId = weiboDao.getMaxWeiboID(orgId);
			NewMessageCount.OrgWeiboCount owc = new NewMessageCount.OrgWeiboCount(orgId, sinceId);
			owcs.add(owc);
		}

		Gson gson = new GsonBuilder().serializeNulls()
				.excludeFieldsWithoutExposeAnnotation()
				.setExclusionStrategies(GsonExclusion.instance).create();

		gson.toJson(owcs,
				new TypeToken<List<NewMessageCount.OrgWeiboCount>>() {
				}.getType());

		return null;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {

		return null;
	}

}

/*
 * Polls the server every two minutes for new-message counts. For each organization of the current
 * user it reports the highest locally stored weibo id, then hands the returned counts to
 * PollHelper.
 */
package com.talnetec.immc.job;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.util.poll.PollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息轮询的Job
 * 
 */
public class MessagePollingJob extends BaseJob {

	private static final long serialVersionUID = 1L;

	public MessagePollingJob() {
		super("MESAGE_POLLING_JOB");
	}

	@Override
	public void onAdded() {
		super.onAdded();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	public void onRun() throws Throwable {
		// The loop ends only when the user has no organization list, or when an uncaught exception
		// such as an interrupted sleep leaves onRun.
		while (true) {
			try {
				List<Organization> orgs = App.getCurrentUser()
						.getOrganizations();

				List<NewMessageCount.OrgWeiboCount> owcs = new ArrayList<NewMessageCount.OrgWeiboCount>();
				WeiboDao weiboDao = WeiboDao.getInstance();

				if (orgs != null) {
					for (Organization org : orgs) {
						int orgId = org.getId();
						// The local maximum id is the since point, so the server counts only items
						// newer than those already stored.
						int sinceId = weiboDao.getMaxWeiboID(orgId);
						NewMessageCount.OrgWeiboCount owc = new NewMessageCount.OrgWeiboCount(orgId, sinceId);
						owcs.add(owc);
					}

					Gson gson = new GsonBuilder().serializeNulls()
							.excludeFieldsWithoutExposeAnnotation().create();
					String allWeiboSinceId = gson.toJson(owcs,
							new TypeToken<List<NewMessageCount.OrgWeiboCount>>() {
							}.getType());

					NewMessageCount newCount = UserBiz
							.countNew(allWeiboSinceId);
					PollHelper.getInstance().update(newCount);
				} else {
					break;
				}

			} catch (BizFailure e) {

			} catch (ZYException e) {

			}

			// Rounds are 120000 ms apart. Business failures above are swallowed, and the job
			// simply waits for the next round.
			Thread.sleep(2 * 60 * 1000);
		}
	}
}

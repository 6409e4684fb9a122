/*
 * Exercises the local DAOs through their singletons while signedIn switches the current user,
 * whose id scopes every query. Each test inserts rows as one user, switches to another user to see
 * an empty result, then switches back to delete. Rows persist across these switches within a test,
 * so later assertions depend on earlier inserts.
 */
package com.talnetec.immc.core;

import static org.junit.Assert.assertEquals;

import com.talnetec.immc.App;
import com.talnetec.immc.local.data.RecentlyContactDao;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.local.data.WeiboDraftDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboDraft;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DAOs' queries: each row belongs to the signed-in user (my_id), recent contacts come newest
 * first without duplicates, drafts are updated by their id.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoQueriesTest {

	/**
	 * Sets the current user through App.cacheAuthInfo, passing false as its second argument; the
	 * DAOs read this user for my_id.
	 */
	private static void signedIn(int id) {
		App.cacheAuthInfo(new User(id, "me" + id, "face.png"), false);
	}

	/**
	 * Reduces users to their ids so lists can be compared in order.
	 */
	private static List<Integer> ids(List<User> users) {
		List<Integer> out = new ArrayList<>();
		for (User u : users) {
			out.add(u.getId());
		}
		return out;
	}

	@Test
	public void recentContactsAreTheUsersOwnNewestFirst() throws Exception {
		RecentlyContactDao dao = RecentlyContactDao.getInstance();
		signedIn(9001);
		dao.insertOrUpdate(new User(2, "李四", "f2.png"));
		// The sleeps keep inserts from landing in the same millisecond, so newest-first order is
		// decided.
		Thread.sleep(5);
		dao.insertOrUpdate(new User(3, "王五", "f3.png"));
		Thread.sleep(5);
		dao.insertOrUpdate(new User(2, "李四", "f2.png")); // talked to again
		dao.insertOrUpdate(new User(4, "", "f4.png")); // no name: not kept
		// The negative-id entry is also left out, as the expected list 2, 3 shows.
		dao.insertOrUpdate(new User(-10000, "我的电脑", "pc.png"));
		assertEquals(List.of(2, 3), ids(dao.getContactList()));

		signedIn(9002);
		// The same DAO, with user 9002 signed in, returns none of 9001's rows.
		assertEquals(List.of(), ids(dao.getContactList()));
		dao.insertOrUpdate(new User(3, "王五", "f3.png"));
		assertEquals(List.of(3), ids(dao.getContactList()));

		signedIn(9001);
		// A User built from an id alone is enough to delete its row.
		dao.delete(new User(2));
		assertEquals(List.of(3), ids(dao.getContactList()));
	}

	@Test
	public void theCachedTimelineHasTheUnreadCardsThenTheOrdinaryPosts() throws Exception {
		signedIn(9001);
		// Both posts carry the current user's default organization as company_id.
		int org = App.getCurrentUser().getDefaultOrgId();
		List<BaseModel> posts = new ArrayList<>();
		for (int id = 1; id <= 2; id++) { // post 1 is an unread pinned card, post 2 an ordinary post
			posts.add(new Weibo(new JSONObject().put("comment", 0).put("content", "第" + id + "条")
					.put("company_id", org).put("ctime", "1700000000").put("weibo_id", id).put("uid", 9001)
					.put("from", 0).put("is_top", id == 1 ? 1 : 0).put("reltype", 0).put("relevancy", 0)
					.put("transpond", 0).put("transpond_id", 0).put("type_data", new JSONArray())));
		}
		WeiboDao.getInstance().updateWeiboCache(posts);
		List<BaseModel> got = WeiboDao.getInstance().getWeiBoList();
		assertEquals(2, got.size());
		// The pinned post 1 comes before the ordinary post 2.
		assertEquals(1, ((Weibo) got.get(0)).getWeiboId());
		assertEquals("第2条", ((Weibo) got.get(1)).getContent());

		signedIn(9002);
		// User 9002 sees none of 9001's cached posts.
		assertEquals(0, WeiboDao.getInstance().getWeiBoList().size());
	}

	@Test
	public void draftsAreUpdatedByIdAndCountedPerUser() {
		WeiboDraftDao dao = WeiboDraftDao.getInstance();
		signedIn(9001);
		WeiboDraft d = new WeiboDraft();
		d.setId(100);
		d.setMtime(1700000001L);
		d.setContent("first");
		dao.insertOrUpdateOneDraft(d);
		d.setContent("second");
		d.setMtime(1700000003L);
		// A second insert with id 100 replaces the first, so the count below is 2, not 3.
		dao.insertOrUpdateOneDraft(d);
		WeiboDraft other = new WeiboDraft();
		other.setId(101);
		other.setMtime(1700000002L);
		dao.insertOrUpdateOneDraft(other);

		assertEquals(2, dao.getDraftCount());
		List<WeiboDraft> drafts = dao.queryDraftList();
		// Draft 100 comes first with its updated content; after the update its mtime, 1700000003,
		// is later than draft 101's 1700000002.
		assertEquals(100, drafts.get(0).getId());
		assertEquals("second", drafts.get(0).getContent());

		signedIn(9002);
		assertEquals(0, dao.getDraftCount());
		signedIn(9001);
		// Deleting 100 as 9001 leaves draft 101, so the count drops from 2 to 1.
		dao.deleteOnDraft(100);
		assertEquals(1, dao.getDraftCount());
	}
}

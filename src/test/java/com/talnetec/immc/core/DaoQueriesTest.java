package com.talnetec.immc.core;

import static org.junit.Assert.assertEquals;

import com.talnetec.immc.App;
import com.talnetec.immc.local.data.RecentlyContactDao;
import com.talnetec.immc.local.data.WeiboDraftDao;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.WeiboDraft;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DAOs' queries: each row belongs to the signed-in user (my_id), recent contacts come newest
 * first without duplicates, drafts are updated by their id.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoQueriesTest {

	private static void signedIn(int id) {
		App.cacheAuthInfo(new User(id, "me" + id, "face.png"), false);
	}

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
		Thread.sleep(5);
		dao.insertOrUpdate(new User(3, "王五", "f3.png"));
		Thread.sleep(5);
		dao.insertOrUpdate(new User(2, "李四", "f2.png")); // talked to again
		dao.insertOrUpdate(new User(4, "", "f4.png")); // no name: not kept
		dao.insertOrUpdate(new User(-10000, "我的电脑", "pc.png"));
		assertEquals(List.of(2, 3), ids(dao.getContactList()));

		signedIn(9002);
		assertEquals(List.of(), ids(dao.getContactList()));
		dao.insertOrUpdate(new User(3, "王五", "f3.png"));
		assertEquals(List.of(3), ids(dao.getContactList()));

		signedIn(9001);
		dao.delete(new User(2));
		assertEquals(List.of(3), ids(dao.getContactList()));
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
		dao.insertOrUpdateOneDraft(d);
		WeiboDraft other = new WeiboDraft();
		other.setId(101);
		other.setMtime(1700000002L);
		dao.insertOrUpdateOneDraft(other);

		assertEquals(2, dao.getDraftCount());
		List<WeiboDraft> drafts = dao.queryDraftList();
		assertEquals(100, drafts.get(0).getId());
		assertEquals("second", drafts.get(0).getContent());

		signedIn(9002);
		assertEquals(0, dao.getDraftCount());
		signedIn(9001);
		dao.deleteOnDraft(100);
		assertEquals(1, dao.getDraftCount());
	}
}

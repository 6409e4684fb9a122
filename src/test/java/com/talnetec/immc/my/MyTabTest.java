/*
 * Checks what the My tab shows after a login, and how its entries and notice marks follow other
 * state. entries reads tv_item_name from every child of ll_container, so every child must be such
 * a row. promptOf finds a row by its label and returns its new-message mark, whose selected state
 * the tests read. In the notices test a second device acts on the student's post, then one poll
 * round is run by hand before the marks and the tab badge are checked.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.main.model.MainTabItemTag;
import com.talnetec.immc.ui.main.util.MainTabUtil;
import com.talnetec.immc.util.poll.PollHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job: the My tab shows the user's name, signature, counts and entries; then its entries' rules. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	private static List<String> entries(MainActivity main) {
		LinearLayout container = (LinearLayout) main.findViewById(R.id.ll_container);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			names.add(((TextView) container.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
		}
		return names;
	}

	private static View promptOf(MainActivity main, int nameRes) {
		// getParent is called on the lookup result directly, so a label not shown fails with a
		// NullPointerException.
		View row = (View) viewWithText(main.findViewById(R.id.ll_container), main.getString(nameRes)).getParent();
		return row.findViewById(R.id.iv_item_new_msg_prompt);
	}

	@Test
	public void showsTheUsersProfileAndEntries() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();

		assertEquals("李同学", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		// no signature yet
		assertEquals(main.getString(R.string.no_summary), ((TextView) main.findViewById(R.id.tv_summary)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.tv_weibo_count)).getText().toString());
		// no portrait yet: the default one
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_avatar);
		// The avatar is checked by the resource it was created from, not by its pixels.
		assertEquals(R.drawable.user_center_avatar_default, org.robolectric.Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId());

		List<String> entries = entries(main);
		// Only the first and last places are fixed. The others only need to be present, so the
		// middle may be reordered.
		assertEquals(main.getString(R.string.personal_profile), entries.get(0));
		assertTrue(entries.contains(main.getString(R.string.at_me)));
		assertTrue(entries.contains(main.getString(R.string.my_classroom)));
		assertEquals(main.getString(R.string.drafts), entries.get(entries.size() - 1));
	}

	@Test
	public void theContactsEntryIsThereOnlyWithoutAContactsTab() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		boolean contactsTab = MainTabUtil.isContainsThisTab(main, MainTabItemTag.CONTACT);
		// Passes either way: with a contacts tab the entry must be absent, and without one it must
		// be present.
		assertEquals(!contactsTab, entries(main).contains(main.getString(R.string.item_contact)));
		// the wallet and the cloud disk are entries where this build has them
		assertTrue(entries(main).contains(main.getString(R.string.wallet)));
		assertTrue(entries(main).contains(main.getString(R.string.cloud_disk)));
	}

	@Test
	public void newNoticesMarkTheirEntriesAndTheTab() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		assertFalse(promptOf(main, R.string.comment).isSelected());

		// 王老师 comments on a post of 李同学's and likes it
		Device li = new Device(STUDENT, STUDENT_PWD), wang = new Device(TEACHER, TEACHER_PWD);
		String post = li.call("StatusesApi", "publish", "content", "图书馆三楼新开了自习室", "company_id", "1")
				.getAsJsonObject().get("weibo_id").getAsString();
		wang.call("StatusesApi", "comment_new", "weibo_id", post, "comment_content", "周末也开吗？");
		wang.call("StatusesApi", "comment_new", "weibo_id", post, "comment_content", "收到");
		wang.call("StatusesApi", "weibo_like", "id", post);
		// what a round of the message poll does
		PollHelper.getInstance().update(UserBiz.countNew(""));
		AppHost.settle();

		// Only the entries that had activity are marked: comment and like are selected, at_me and
		// notification stay unselected.
		assertTrue(promptOf(main, R.string.comment).isSelected());
		assertTrue(promptOf(main, R.string.like).isSelected());
		assertFalse(promptOf(main, R.string.at_me).isSelected());
		assertFalse(promptOf(main, R.string.notification).isSelected());
		View tab = viewWithText(main.findViewById(R.id.ll_main_tabs), main.getString(R.string.main_tab_profile));
		TextView badge = (TextView) ((View) tab.getParent()).findViewById(R.id.tv_main_tab_new_msg_count);
		// Three is the two comments plus the one like, shown on the My tab's label in the bottom
		// bar.
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}

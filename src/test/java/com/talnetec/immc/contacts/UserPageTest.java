/*
 * Tests the user page: reaching it from a name search, following and unfollowing, the detail
 * screen, and the Followed and Followers lists. The follow state is read from the drawable
 * resource the follow icon was created from. Follows made in the app are checked again in the
 * Contacts tab's my-followed list. Follows made by Device calls before login are checked in the
 * follower count and list.
 */
package com.talnetec.immc.contacts;

import static com.talnetec.immc.contacts.Contacts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.FollowedActivity;
import com.talnetec.immc.ui.my.FollowerActivity;
import com.talnetec.immc.ui.my.UserDetailInfoActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs around a user: the user's page and details, following and unfollowing, one's followers. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

	static int followIcon(Activity page) {
		ImageView iv = page.findViewById(R.id.iv_follow_state);
		// Robolectric's drawable shadow records the resource id it was created from, so the icon
		// can be compared with R.drawable ids.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** The user's page, once its details have loaded. */
	static UserInfoActivity userPage(int userId, String name) {
		UserInfoActivity page = AppHost.start(UserInfoActivity.class,
				new Intent().putExtra(UserInfoActivity.KEY_USER_ID, userId));
		// The name text is filled once the details load, so waiting for an exact match with name
		// marks the page as ready.
		waitFor(() -> name.equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()),
				"the page of " + name);
		return page;
	}

	@Test
	public void opensAUserFollowsThemFindsThemUnderFollowedAndUnfollows() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		MainActivity main = ContactsTabTest.contactsTab();

		// found by name, the row opens the user's page
		main.findViewById(R.id.ll_search_user).performClick();
		AppHost.settle();
		((EditText) main.findViewById(R.id.edt_search)).setText("赵");
		main.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) main.findViewById(R.id.lv_member_list);
		tapRow(found, "赵同学");
		// Robolectric records started activities without launching them, so the test starts
		// UserInfoActivity itself with the recorded intent.
		Intent open = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		UserInfoActivity page = AppHost.start(UserInfoActivity.class, open);
		waitFor(() -> "赵同学".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()),
				"赵同学's page");
		assertTrue(AppHost.texts(page).contains("计应1602"));
		assertEquals(R.drawable.icon_user_info_unfollow, followIcon(page));

		page.findViewById(R.id.iv_follow_state).performClick();
		waitFor(() -> followIcon(page) == R.drawable.icon_user_info_has_followed, "followed");

		// the details, as the detail screen shows them
		UserDetailInfoActivity detail = AppHost.start(UserDetailInfoActivity.class, new Intent()
				.putExtra(UserDetailInfoActivity.KEY_USER_INSTANCE, UserBiz.detail(STUDENT2_ID).getUser()));
		assertTrue(AppHost.texts(detail).contains("赵同学"));
		assertTrue(AppHost.texts(detail).contains("2016-09-01"));
		assertTrue(AppHost.texts(detail).contains("计算机应用技术"));

		// one's own page: Followed lists 赵同学
		UserInfoActivity mine = userPage(TEACHER_ID, "王老师");
		mine.findViewById(R.id.ll_followed).performClick();
		Activity followedPage = AppHost.follow(mine);
		assertEquals(FollowedActivity.class, followedPage.getClass());
		ListView followedList = followedPage.findViewById(R.id.lv_followed_user);
		waitFor(() -> rowWithText(followedList, "赵同学") != null, "赵同学 under Followed");

		// Contacts, follows and groups: "my followed" lists 赵同学 too
		main.onBackPressed();
		AppHost.settle();
		// This category opens a page whose rows include my_followed.
		main.findViewById(R.id.item_find_from_follow_and_group).performClick();
		tapRow(topPageList(main), str(R.string.my_followed));
		ListView followed = topPageList(main);
		waitFor(() -> rowWithText(followed, "赵同学") != null, "赵同学 under my followed");

		page.findViewById(R.id.iv_follow_state).performClick();
		waitFor(() -> followIcon(page) == R.drawable.icon_user_info_unfollow, "unfollowed");
		// Pops the my-followed list; tapping my_followed again reloads it after the unfollow.
		main.onBackPressed();
		AppHost.settle();
		tapRow(topPageList(main), str(R.string.my_followed));
		ListView followedNow = topPageList(main);
		// Settles so the reloaded list is in place before checking that 赵同学 is absent.
		AppHost.settle();
		assertNull(rowWithText(followedNow, "赵同学"));
	}

	@Test
	public void listsOnesFollowers() throws Exception {
		server();
		// Both follows are made as other users before 李同学 logs in, so her page loads with them.
		new Device(TEACHER, TEACHER_PWD).call("FriendshipsApi", "create", "user_id", String.valueOf(STUDENT_ID));
		new Device(STUDENT2, STUDENT2_PWD).call("FriendshipsApi", "create", "user_id", String.valueOf(STUDENT_ID));
		login(STUDENT, STUDENT_PWD);

		UserInfoActivity mine = userPage(STUDENT_ID, "李同学");
		// Two followers: the teacher and 赵同学.
		assertEquals("2", ((TextView) mine.findViewById(R.id.tv_follower_count)).getText().toString());
		mine.findViewById(R.id.ll_follower).performClick();
		Activity followers = AppHost.follow(mine);
		assertEquals(FollowerActivity.class, followers.getClass());
		ListView list = followers.findViewById(R.id.lv_follower_user);
		waitFor(() -> rowWithText(list, "王老师") != null && rowWithText(list, "赵同学") != null, "both followers");
		// newest follower first
		assertTrue(rowTexts(list).indexOf("赵同学") < rowTexts(list).indexOf("王老师"));
	}
}

/*
 * Robolectric tests of ordering, admin rights and the follow state in the contacts screens, each
 * starting from server() and a teacher login. They mix the UI with Device calls made as a given
 * user, which read or change server state directly. One reads the admin list of organization 1;
 * another follows back outside the app. Screens are opened again after such calls so they load the
 * new state.
 */
package com.talnetec.immc.contacts;

import static com.talnetec.immc.contacts.Contacts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.MyColleagueActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the contacts jobs rest on: the structure's order, who is an admin, the follow state. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

	@Test
	public void unitsKeepTheOrganizationsOrderAndMembersGoUnderSortedInitials() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		MainActivity main = ContactsTabTest.contactsTab();
		main.findViewById(R.id.item_find_stu_by_class).performClick();
		tapRow(topPageList(main), "信息工程学院");
		tapRow(topPageList(main), "计算机应用技术专业");
		ListView classes = topPageList(main);
		waitFor(() -> rowWithText(classes, "计应1602") != null, "the classes");
		// as the organization lists them (by its members), not sorted
		assertEquals(Arrays.asList("计应1701", "计应1602"), rowTexts(classes));

		MyColleagueActivity colleagues = ColleaguesTest.colleagues(1);
		ListView list = colleagues.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(list, "赵同学") != null, "the colleagues");
		// This is the same grouped order as ColleaguesTest checks. The side bar below must hold
		// only the header letters.
		assertEquals(Arrays.asList("L", "李同学", "Z", "赵同学"), rowTexts(list));
		// the index bar at the side has the same letters in the same order
		LinearLayout bar = colleagues.findViewById(R.id.ll_py_action_bar);
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			letters.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("L", "Z"), letters);
	}

	@Test
	public void onlyAnAdminManagesMembers() throws Exception {
		server();
		// the teacher is the official organization's admin: a member's long press offers the admin's actions
		login(TEACHER, TEACHER_PWD);
		MyColleagueActivity page = ColleaguesTest.colleagues(1);
		ListView list = page.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(list, "赵同学") != null, "the colleagues");
		View row = rowWithText(list, "赵同学");
		// The listener is called directly with the row's position in place of a touch long press.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		String[] notAdmin = page.getResources().getStringArray(R.array.org_member_operation_not_admin);
		// The teacher's menu is checked against item 1 of org_member_operation_not_admin, the
		// entry chosen next.
		assertEquals(notAdmin[1], menu.getListView().getAdapter().getItem(1).toString());
		// "set admin"
		menu.getListView().performItemClick(null, 1, 1);
		// A second Device signed in as the teacher reads the admin list straight from the server.
		Device teacher = new Device(TEACHER, TEACHER_PWD);
		waitFor(() -> admins(teacher).contains(STUDENT2_ID), "赵同学 made an admin");

		// a plain member's long press offers nothing
		ShadowAlertDialog.reset();
		login(STUDENT, STUDENT_PWD);
		MyColleagueActivity hers = ColleaguesTest.colleagues(1);
		ListView herList = hers.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(herList, "王老师") != null, "her colleagues");
		View teacherRow = rowWithText(herList, "王老师");
		herList.getOnItemLongClickListener().onItemLongClick(herList, teacherRow, herList.getPositionForView(teacherRow), 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// and the stand-in refuses her too
		try {
			new Device(STUDENT, STUDENT_PWD).call("OrganizationApi", "setAdminlevel", "company_id", "1",
					"dept_id", "0", "user_id", String.valueOf(STUDENT_ID), "admin_level", "1");
			// Reached only if the call returned normally. The refusal is expected as an
			// IllegalStateException whose message carries 00403.
			throw new AssertionError("a member made herself an admin");
		} catch (IllegalStateException refused) {
			assertTrue(refused.getMessage().contains("00403"));
		}
	}

	/**
	 * Collects the admin ids of the organization with id 1 from getOrgList. Any failure is
	 * rethrown as an AssertionError, because the BooleanSupplier it is used in cannot throw
	 * checked exceptions.
	 */
	static List<Integer> admins(Device d) {
		try {
			List<Integer> out = new ArrayList<>();
			for (JsonElement o : d.call("OrganizationApi", "getOrgList").getAsJsonArray()) {
				if (o.getAsJsonObject().get("id").getAsInt() == 1) {
					for (JsonElement a : o.getAsJsonObject().getAsJsonArray("admin")) {
						out.add(a.getAsInt());
					}
				}
			}
			return out;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theFollowStateIsEachOthers() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		UserInfoActivity page = UserPageTest.userPage(STUDENT_ID, "李同学");
		page.findViewById(R.id.iv_follow_state).performClick();
		waitFor(() -> UserPageTest.followIcon(page) == R.drawable.icon_user_info_has_followed, "followed");

		// she follows back: each other's
		new Device(STUDENT, STUDENT_PWD).call("FriendshipsApi", "create", "user_id", String.valueOf(TEACHER_ID));
		// The page is opened again so the follow state is loaded after her follow-back.
		UserInfoActivity again = UserPageTest.userPage(STUDENT_ID, "李同学");
		assertEquals(R.drawable.icon_user_info_each_follow, UserPageTest.followIcon(again));

		// one's own page has nothing to follow
		UserInfoActivity mine = UserPageTest.userPage(TEACHER_ID, "王老师");
		assertEquals(View.GONE, mine.findViewById(R.id.iv_follow_state).getVisibility());
		// Each count is 1: the teacher follows her, and she follows the teacher back.
		assertEquals("1", ((TextView) mine.findViewById(R.id.tv_followed_count)).getText().toString());
		assertEquals("1", ((TextView) mine.findViewById(R.id.tv_follower_count)).getText().toString());
	}
}

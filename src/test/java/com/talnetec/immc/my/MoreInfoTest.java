/*
 * Drives a student's profile edit from the My tab to the profile detail, its more screen and the
 * contacts picker used to choose the instructor. The picker stacks its pages in one container, so
 * topList reads the list of the topmost page each time, and tapRow waits for a row before clicking
 * it. The test then leaves the more screen and the detail, agrees in the dialog, and checks the
 * user stored at the server.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.ContactActivity;
import com.talnetec.immc.ui.my.MoreInfoActivity;
import com.talnetec.immc.ui.my.MyDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job: a student fills in more of the profile (the instructor, picked among the teachers) and saves it. */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest {

	/** The list of the page on top of the contacts screen. */
	private static ListView topList(ContactActivity contacts) {
		ViewGroup pages = (ViewGroup) contacts.findViewById(R.id.fl_fragemnt_container);
		waitFor(() -> pages.getChildCount() > 0, 10000, "a page over the contacts");
		// The last child is the page added most recently, the one on top.
		View top = pages.getChildAt(pages.getChildCount() - 1);
		ListView lv = (ListView) top.findViewById(R.id.lv);
		// Pages keep their list under R.id.lv or under R.id.lv_member_list; R.id.lv is tried
		// first.
		return lv != null ? lv : (ListView) top.findViewById(R.id.lv_member_list);
	}

	private static void tapRow(ListView list, String text) {
		waitFor(() -> rowWith(list, text) != null, 10000, "a row showing " + text);
		rowWith(list, text).performClick();
		AppHost.settle();
	}

	private static View rowWith(ListView list, String text) {
		// Unlike positionShowing, only rows already laid out are searched, and the row itself is
		// returned so it can be clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theInstructorIsPickedAndSaved() throws Exception {
		StubServer server = server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		tap(main, main.getString(R.string.personal_profile));
		MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
		tap(detail, detail.getString(R.string.more));
		MoreInfoActivity more = next(detail, MoreInfoActivity.class);

		// the instructor is picked among the teachers of the college
		more.findViewById(R.id.ll_more_user_profile_instructor).performClick();
		AppHost.settle();
		ContactActivity contacts = next(more, ContactActivity.class);
		contacts.findViewById(R.id.item_find_tec_by_college).performClick();
		AppHost.settle();
		tapRow(topList(contacts), "信息工程学院");
		tapRow(topList(contacts), "王老师");
		// Picking a teacher closes the contacts screen, and the more screen then shows the chosen
		// name.
		assertTrue(contacts.isFinishing());

		TextView instructor = (TextView) more.findViewById(R.id.tv_more_user_profile_instructor);
		assertEquals("王老师", instructor.getText().toString());
		more.findViewById(R.id.header_left).performClick();
		AppHost.settle();
		// leaving the profile saves it
		detail.onBackPressed();
		AppHost.settle();
		// Agrees to the dialog that comes up on leaving; the detail finishes once the profile is
		// saved.
		tapDialog(true);
		waitFor(detail::isFinishing, 10000, "the profile saved");
		JsonObject stored = server.user(STUDENT);
		// The server keeps the instructor as a number and a name, under zdybh and zdy.
		assertEquals("T1001", stored.get("zdybh").getAsString());
		assertEquals("王老师", stored.get("zdy").getAsString());
	}
}

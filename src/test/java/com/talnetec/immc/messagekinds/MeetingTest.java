/*
 * Tests the meeting screens as the teacher who created the seeded meeting, or as a student member:
 * the chat opened from the Home tab's meeting app, its detail and its sign-in statistics. Each
 * send is checked on screen and at the server through stored for MeetingApi id 1, newest first.
 * The statistics tests read the summary line built from R.string.sign_info. They then change who
 * has signed in, through the student's own SignIn call or through the creator marking a member,
 * and wait for the line to follow.
 */
package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.view.SwitchButton;

import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.message.meeting.MeetingDetailActivity;
import com.talnetec.immc.ui.message.meeting.MeetingListActivity;
import com.talnetec.immc.ui.message.meeting.MeetingMessageActivity1;
import com.talnetec.immc.ui.message.meeting.MeetingSignStaticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs: list my meetings, open one and send it a text and a picture; read its detail and turn off
 * its notifications; its creator reads the sign-in statistics. Rules: only the creator sees the
 * sign-in statistics; the counts follow who signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
	/**
	 * The seeded meeting's name as its row and detail show it.
	 */
	static final String MEETING = "期末教学工作会议";

	@Test
	public void aTextSentToAMeetingShowsThere() throws Exception {
		teacher();
		Activity list = Home.openApp("微会议");
		assertTrue(list instanceof MeetingListActivity);
		ListView rows = (ListView) list.findViewById(R.id.mlv_serving);
		// The list loads after the screen opens, so the row is awaited before the click.
		waitFor(() -> rowWithText(rows, MEETING) != null, 10000, "my meetings listed");
		rowWithText(rows, MEETING).performClick();
		Activity next = follow(list);
		assertTrue(next instanceof MeetingMessageActivity1);

		// the menu's row first; its switcher shows the text box in its place
		View text = next.findViewById(R.id.et_content);
		assertFalse(text.isShown());
		View switcher = next.findViewById(R.id.rl_opreation_mode_switcher);
		assertTrue(switcher.isShown());
		switcher.performClick();
		assertTrue(text.isShown());
		// After the switch the menu row is hidden, so the menu and the text box never show at the
		// same time.
		assertFalse(next.findViewById(R.id.ll_menu).isShown());
		((EditText) text).setText("会议改到三楼");
		next.findViewById(R.id.btn_send).performClick();
		// Waiting on the server first and settling after it lets the sent message reach the chat
		// list before the on-screen check.
		waitFor(() -> stored("MeetingApi", 1).size() > 0, 10000, "the text reaches the server");
		AppHost.settle();
		assertTrue("shown: " + AppHost.texts(next), shows(next, "会议改到三楼"));
		// Index 0 is the newest message, so the text just sent comes first.
		assertEquals("会议改到三楼", stored("MeetingApi", 1).get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void aPictureSentToAMeetingIsKeptWithIt() throws Exception {
		teacher();
		Activity chat = openFromHome("微会议", MEETING);
		// pickPicture works from the keyboard's more button, so the keyboard mode is switched in
		// first.
		chat.findViewById(R.id.rl_opreation_mode_switcher).performClick();
		pickPicture(chat);
		waitFor(() -> stored("MeetingApi", 1).size() > 0, 15000, "the picture reaches the server");
		JsonObject m = stored("MeetingApi", 1).get(0).getAsJsonObject();
		// A picture is stored with the app's R.string.pic label as its content and an image entry
		// first in type_data.
		assertEquals(chat.getString(R.string.pic), m.get("content").getAsString());
		assertEquals("image", m.getAsJsonArray("type_data").get(0).getAsJsonObject().get("type").getAsString());
	}

	@Test
	public void theDetailShowsTheMeetingAndKeepsItsNotificationSwitch() throws Exception {
		teacher();
		Activity chat = openFromHome("微会议", MEETING);
		chat.findViewById(R.id.header_right).performClick();
		Activity detail = follow(chat);
		assertTrue(detail instanceof MeetingDetailActivity);
		// Each seeded field of the meeting must show somewhere on the detail screen, with all the
		// screen's texts in the failure message.
		for (String s : new String[] { MEETING, "期末教学工作安排", "2026-12-20 14:00", "行政楼301会议室", "teacher" })
			assertTrue(s + " in " + AppHost.texts(detail), shows(detail, s));

		SwitchButton notify = (SwitchButton) detail.findViewById(R.id.switch_new_pl_notice);
		// Notifications start on; one click turns them off, and AppLocalCache then holds the off
		// setting for meeting id 1.
		assertTrue(notify.isChecked());
		notify.performClick();
		assertFalse(AppLocalCache.getMeetingIfNotify(1));
	}

	@Test
	public void theCreatorReadsWhoHasSignedIn() throws Exception {
		teacher();
		Activity chat = openFromHome("微会议", MEETING);
		chat.findViewById(R.id.ll_sign_statics).performClick();
		Activity stats = follow(chat);
		assertTrue(stats instanceof MeetingSignStaticsActivity);
		TextView info = (TextView) stats.findViewById(R.id.tv_sign_info);
		waitFor(() -> info.getText().length() > 0, 10000, "the sign-in statistics");
		// The format gets 2, 0, 2 here, and 2, 1, 1 and 2, 2, 0 below. The first number stays at
		// the two members, and the other two move together as members sign in, so they always add
		// up to it.
		assertEquals(stats.getString(R.string.sign_info, 2, 0, 2), info.getText().toString());
		ListView members = (ListView) stats.findViewById(R.id.lv_member_list);
		// Neither member has signed in yet, so both are listed; positionShowing builds every row,
		// so members below the visible area count too.
		waitFor(() -> positionShowing(members, "王老师") >= 0 && positionShowing(members, "李同学") >= 0, 5000,
				"the members who have not signed in");
	}

	@Test
	public void theCountsFollowWhoSignsInAndTheCreatorMayMarkAMember() throws Exception {
		teacher();
		Activity chat = openFromHome("微会议", MEETING);
		chat.findViewById(R.id.ll_sign_statics).performClick();
		Activity stats = follow(chat);
		TextView info = (TextView) stats.findViewById(R.id.tv_sign_info);
		waitFor(() -> info.getText().length() > 0, 10000, "the sign-in statistics");

		// the student signs in (as the scanned code does); a refresh counts it
		callAs(STUDENT, STUDENT_PWD, "MeetingApi", "SignIn", "service_id", "1");
		// The header's right button reloads the statistics and brings the new sign-in into the
		// count.
		stats.findViewById(R.id.header_right).performClick();
		waitFor(() -> info.getText().toString().equals(stats.getString(R.string.sign_info, 2, 1, 1)), 10000,
				"one signed in: " + info.getText());
		ListView members = (ListView) stats.findViewById(R.id.lv_member_list);
		// The list keeps only members not yet signed in, so the student who signed in has left it.
		assertEquals("only the unattended listed", -1, positionShowing(members, "李同学"));

		// the creator marks the other member signed in
		members.performItemClick(null, positionShowing(members, "王老师"), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> info.getText().toString().equals(stats.getString(R.string.sign_info, 2, 2, 0)), 10000,
				"both signed in: " + info.getText());
	}

	@Test
	public void aMemberWhoDidNotCreateTheMeetingHasNoSignInStatistics() throws Exception {
		login(STUDENT, STUDENT_PWD);
		Activity chat = openFromHome("微会议", MEETING);
		// For a member who did not create the meeting, the statistics row is gone and the join row
		// shows.
		assertEquals(View.GONE, chat.findViewById(R.id.ll_sign_statics).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_join).getVisibility());
	}
}

/*
 * The first test walks from a pushed message through the message group, the course's message list
 * and its settings screen. It checks the members, turns notices off and clears the messages. The
 * message list is built by hand with Robolectric.buildActivity from the intent the group row
 * started. This lets the test hold its controller and check that the open list empties after
 * clearing, and then take it through pause, stop and destroy. The second test opens the member
 * screen directly, with a joined course passed as JSON.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.TCourseMessageDao;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.ui.teaching.TeachingMessageGroupActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.course.CourseMemberActivity;
import com.talnetec.immc.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.immc.ui.teaching.course.CourseMessageSettingActivity;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs: a course's messages, then their settings: the course's members, message
 * notices off, the messages cleared; and the list of all the course's members.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMessageSettingsTest {

	@Test
	public void theMessagesSettingsShowMembersTurnNoticesOffAndClear() throws Exception {
		stubserver.StubServer server = server();
		login();
		ServiceController<IMService> im = startTeachingPush();
		server.sendCourseMessage(1, "周三上机实验", null, null);
		// Only the group entry's presence is awaited here; the unread count is not checked in this
		// test.
		waitFor(() -> TCourseMessageGroupDao.getInstance().getCourseByCourseId(1) != null, 15000, "the message stored");

		TeachingMessageGroupActivity group = AppHost.start(TeachingMessageGroupActivity.class, new Intent());
		ListView lv = (ListView) group.findViewById(R.id.lv_teaching_msg_group);
		waitFor(() -> rowWithText(lv, "数据结构") != null, 5000, "the course in the message group");
		rowWithText(lv, "数据结构").performClick();
		// getNextStartedActivity takes the intent the row click started, and setup creates, starts
		// and resumes the activity from it.
		ActivityController<CourseMessageListActivity> list = Robolectric.buildActivity(CourseMessageListActivity.class,
				shadowOf(group.getApplication()).getNextStartedActivity()).setup(); // kept, to leave it at the end
		Activity messages = list.get();
		// Lets the message list finish loading before it is read.
		AppHost.settle();
		assertTrue(shows(messages, "周三上机实验"));

		messages.findViewById(R.id.header_right).performClick();
		Activity settings = AppHost.follow(messages);
		assertEquals(CourseMessageSettingActivity.class, settings.getClass());
		// The settings screen loads the course's members from the server, so a known member's name
		// is awaited.
		waitFor(() -> shows(settings, "李同学"), 5000, "the course's members");

		CompoundButton notices = (CompoundButton) settings.findViewById(R.id.switch_new_msg_notice);
		// Notices start on. One click turns them off, and reading the preference for course 1
		// shows the switch writes it immediately.
		assertTrue(notices.isChecked());
		notices.performClick();
		assertFalse(TeachingPreference.getCourseMessageIfNotify(1));

		settings.findViewById(R.id.tv_clean_course_message).performClick();
		// Clearing asks for confirmation first; pressing the positive button of the latest dialog
		// confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> TCourseMessageDao.getInstance().getCourseMessageList(1, Long.MAX_VALUE).isEmpty(), 5000, "the messages cleared");
		AppHost.settle();
		// The message list, still alive under the settings screen, no longer shows the message, so
		// clearing updates an open list as well as the DAO.
		assertFalse(shows(messages, "周三上机实验"));
		list.pause().stop().destroy(); // the user leaves the course's messages
		// The IM service is stopped after the list it fed has been destroyed.
		im.destroy();
	}

	@Test
	public void allTheCoursesMembersAreListed() throws Exception {
		server();
		login();
		// The first joined course is used, and the intent carries it as Gson JSON under tcourse.
		TCourse course = TeachingBiz.getJoinedCourseList().get(0);
		CourseMemberActivity members = AppHost.start(CourseMemberActivity.class,
				new Intent().putExtra("tcourse", new GsonBuilder().create().toJson(course)));
		waitFor(() -> shows(members, "李同学"), 5000, "the members");
		// The server agrees with the screen: page 1, with up to 20 per page, holds exactly one
		// member.
		assertEquals(1, TeachingBiz.getCourseMembers(course.getId(), 1, 20).size());
	}
}

/*
 * Runs a push through the IM service and checks the local store directly. The stub server pushes
 * one message for course 1, and the test polls the group and message DAOs until the message and an
 * unread count of 1 appear. Only then does it open the message group screen, read the row's badge,
 * and open the course's messages. It then polls until the stored count drops to 0. The service
 * controller is held for the whole test and destroyed last.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.TCourseMessageDao;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.ui.teaching.TeachingMessageGroupActivity;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * Job: a message that a course's teacher sends is pushed by the teaching server, stored, shown in
 * the teaching message group with its unread count, and the count clears when the course's
 * messages are opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMessagePushTest {

	@Test
	public void aPushedCourseMessageArrivesShowsInTheGroupAndClears() throws Exception {
		stubserver.StubServer server = server();
		login();
		// The controller is kept so the service can be destroyed once the checks are done.
		ServiceController<IMService> im = startTeachingPush();

		server.sendCourseMessage(1, "下周一交第三章作业", null, null);
		TCourseMessageGroupDao groups = TCourseMessageGroupDao.getInstance();
		// The null check must come first: until the push lands there is no group entry for course
		// 1, and reading its count would throw. The 15 s limit covers delivery through the
		// service.
		waitFor(() -> groups.getCourseByCourseId(1) != null && groups.getCourseByCourseId(1).getUnReadMessageCount() == 1,
				15000, "the message stored");
		List<TCourseMessage> stored = TCourseMessageDao.getInstance().getCourseMessageList(1, Long.MAX_VALUE);
		// Exactly one stored message after one push; a message stored twice would fail here.
		assertEquals(1, stored.size());
		assertEquals("下周一交第三章作业", stored.get(0).getContent());
		// The sender resolves to the course's teacher, the same name the course introduction
		// shows.
		assertEquals("王建国", stored.get(0).getSender().getName());

		TeachingMessageGroupActivity group = AppHost.start(TeachingMessageGroupActivity.class, new Intent());
		ListView lv = (ListView) group.findViewById(R.id.lv_teaching_msg_group);
		// The group list fills asynchronously, so the row is awaited before it is read.
		waitFor(() -> rowWithText(lv, "数据结构") != null, 5000, "the course in the message group");
		View row = rowWithText(lv, "数据结构");
		// The badge text "1" matches the single unread message stored above.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_pl_msg_count)).getText().toString());

		row.performClick();
		Activity messages = AppHost.follow(group);
		assertTrue(shows(messages, "下周一交第三章作业"));
		// The count clears after the course's messages are opened, and not at once, so the test
		// polls the DAO.
		waitFor(() -> groups.getCourseByCourseId(1).getUnReadMessageCount() == 0, 5000, "the count cleared");
		TCourse course = groups.getCourseByCourseId(1);
		// Clearing the count keeps the group's latest message.
		assertNotNull(course.getLastestMessage());
		// Stops the push service so it does not run on after the test.
		im.destroy();
	}
}

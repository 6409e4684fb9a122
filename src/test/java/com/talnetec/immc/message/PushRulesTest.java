package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.google.gson.JsonObject;
import com.talnetec.immc.im.job.ProcessPushedPersonalLetterJob;
import com.talnetec.immc.im.manager.DeviceStatusManager;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.manager.MessageProcessorManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.im.processor.message.ClassroomMessageProcessor;
import com.talnetec.immc.im.processor.message.MeetingMessageProcessor;
import com.talnetec.immc.im.processor.message.OneStepRelationMessageProcessor;
import com.talnetec.immc.im.processor.message.PersonalLetterProcessor;
import com.talnetec.immc.im.processor.message.RemindProcessor;
import com.talnetec.immc.im.processor.message.ServingMessageProcessor;
import com.talnetec.immc.im.processor.message.SystemMessageProcessor;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.PersonalLetter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the push jobs rest on: who takes which type, the unread counts, when to notify. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeScreens() {
		IMRelatedActivityStatusManager.getInstance().update(
				new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.PL));
		// the notification processors started watching the device, as under IMService
		DeviceStatusManager.getInstance(app).stopManager();
	}

	@Test
	public void eachTypeGoesToItsProcessor() throws Exception {
		MessageProcessorManager m = new MessageProcessorManager(app);
		assertTrue(m.getProcessor("message") instanceof PersonalLetterProcessor);
		assertTrue(m.getProcessor("withdraw_message") instanceof PersonalLetterProcessor);
		assertTrue(m.getProcessor("service_message") instanceof ServingMessageProcessor);
		assertTrue(m.getProcessor("subscribe_service") instanceof ServingMessageProcessor);
		assertTrue(m.getProcessor("meeting_message") instanceof MeetingMessageProcessor);
		assertTrue(m.getProcessor("course_message") instanceof ClassroomMessageProcessor);
		assertTrue(m.getProcessor("one_step_message") instanceof OneStepRelationMessageProcessor);
		assertTrue(m.getProcessor("join_org_agree") instanceof SystemMessageProcessor);
		assertTrue(m.getProcessor("raw") instanceof SystemMessageProcessor);
		assertTrue(m.getProcessor("remind") instanceof RemindProcessor);
		// a type no processor takes is dropped
		assertNull(m.getProcessor("no_such_type"));
		assertFalse(m.processMessage("no_such_type", new JSONObject(), true, true));
	}

	@Test
	public void unreadCountsGrowUnlessTheConversationIsOpen() throws Throwable {
		server();
		login(TEACHER, TEACHER_PWD);
		Device li = new Device(STUDENT, STUDENT_PWD);

		// a conversation the app does not hold yet is fetched, with one unread letter
		PersonalLetter first = letter(li.call("MessageApi", "create_for_push", "to_uid", "1", "company_id", "1",
				"content", "第一封", "pic", "[]", "voice", "[]").getAsJsonObject());
		new ProcessPushedPersonalLetterJob(first, "message", true, true).onRun();
		assertEquals(1, PLMsgGroupDao.getInstance().getPlMsgByGroupId(first.getListId()).getNewMessageCount());

		// one more while its screen is closed
		PersonalLetter second = letter(li.call("MessageApi", "reply_for_push", "list_id", String.valueOf(first.getListId()),
				"content", "第二封", "pic", "[]", "voice", "[]").getAsJsonObject());
		new ProcessPushedPersonalLetterJob(second, "message", true, true).onRun();
		assertEquals(2, PLMsgGroupDao.getInstance().getPlMsgByGroupId(first.getListId()).getNewMessageCount());

		// one more while its screen is open: none unread
		IMRelatedActivityStatusManager.getInstance().update(new IMRelatedActivityStatus(
				IMRelatedActivityStatus.IMRelatedActivity.PL, true, true, first.getListId()));
		PersonalLetter third = letter(li.call("MessageApi", "reply_for_push", "list_id", String.valueOf(first.getListId()),
				"content", "第三封", "pic", "[]", "voice", "[]").getAsJsonObject());
		new ProcessPushedPersonalLetterJob(third, "message", true, true).onRun();
		assertEquals(0, PLMsgGroupDao.getInstance().getPlMsgByGroupId(first.getListId()).getNewMessageCount());
	}

	@Test
	public void notifiesOnlyWhenItsConversationIsNotInFront() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		PersonalLetter pl = new PersonalLetter(new JSONObject("{\"message_id\":5,\"list_id\":9,\"content\":\"在吗\","
				+ "\"from_uid\":2,\"from_uname\":\"李同学\",\"from_face\":\"\",\"type\":1,\"mtime\":1,\"type_data\":\"false\"}"), true);
		MessageNotificationManager notifications = MessageNotificationManager.getInstance();

		// asked not to notify: nothing shown
		notifications.showNotification(app, MessageNotificationManager.NotificationType.PL, pl, false, false);
		assertEquals(0, shadowOf(nm).size());

		// its conversation in front: a vibration instead of a notification
		IMRelatedActivityStatusManager.getInstance().update(new IMRelatedActivityStatus(
				IMRelatedActivityStatus.IMRelatedActivity.PL, true, true, 9));
		notifications.showNotification(app, MessageNotificationManager.NotificationType.PL, pl, true, true);
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(vibrator).isVibrating());

		// another conversation in front: notified
		IMRelatedActivityStatusManager.getInstance().update(new IMRelatedActivityStatus(
				IMRelatedActivityStatus.IMRelatedActivity.PL, true, true, 4));
		notifications.showNotification(app, MessageNotificationManager.NotificationType.PL, pl, true, false);
		assertEquals(1, shadowOf(nm).size());

		// the conversation opened: its notification cleared
		notifications.clearNotification(MessageNotificationManager.NotificationType.PL, 0);
		assertEquals(0, shadowOf(nm).size());
	}

	private static PersonalLetter letter(JsonObject answer) throws Exception {
		JsonObject m = answer.has("message") ? answer.getAsJsonObject("message") : answer;
		return new PersonalLetter(new JSONObject(m.toString()), true);
	}
}

package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.ui.message.remind.RemindMessageActivity;
import com.talnetec.immc.util.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** Job: read the reminders the back end pushes, and open the page one points to. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void aPushedReminderOpensItsScreen() throws Exception {
		StubServer server = server();
		login(TEACHER, TEACHER_PWD);
		ServiceController<IMService> im = startPushService();
		try {
			server.remind(TEACHER, "请假审批", "李同学的请假申请已通过", "查看详情", 1, "http://127.0.0.1:18080/leave/7");

			Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = nextStarted()) != null, 15000, "the reminder's screen started");
			assertEquals(RemindMessageActivity.class.getName(), started[0].getComponent().getClassName());
			RemindMessageActivity remind = AppHost.start(RemindMessageActivity.class, started[0]);
			assertTrue(shows(remind, "请假审批"));
			assertTrue(shows(remind, "李同学的请假申请已通过"));
			assertTrue(shows(remind, "查看详情"));
			assertEquals(View.VISIBLE, remind.findViewById(R.id.iv_remind_status).getVisibility());

			remind.findViewById(R.id.btn_confirm).performClick();
			Intent page = nextStarted();
			assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18080/leave/7", page.getStringExtra("url"));
		} finally {
			im.destroy();
			quiesce();
		}
	}
}

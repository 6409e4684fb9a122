package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;

import com.talnetec.immc.PushHost;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.PLMsgDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job: the push service connects again after the broker restarts, and pushes reach it again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	@Test
	public void reconnectsAfterTheBrokerRestarts() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		ServiceController<IMService> im = startPushService();
		try {
			int before = connects();

			PushHost.restart();
			waitFor(() -> connects() > before, 20000, "IMService connected again");

			int letterId = new Device(STUDENT, STUDENT_PWD).call("MessageApi", "create_for_push", "to_uid", "1",
					"company_id", "1", "content", "服务器重启后还能收到吗", "pic", "[]", "voice", "[]")
					.getAsJsonObject().getAsJsonObject("message").get("message_id").getAsInt();
			waitFor(() -> PLMsgDao.getInstance().getPersonalLetterById(letterId) != null, 15000, "the letter stored");
			assertEquals("服务器重启后还能收到吗", PLMsgDao.getInstance().getPersonalLetterById(letterId).getContent());
		} finally {
			im.destroy();
			quiesce();
		}
	}
}

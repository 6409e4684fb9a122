package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job: a letter sent by another user arrives by push, is stored, shows in its conversation on the
 * Messages tab and raises a notification, its conversation's screen not being in front.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedLetterTest {

	@Test
	public void aLetterFromAnotherUserArrivesIsStoredShownAndNotified() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		ServiceController<IMService> im = startPushService();
		try {
			MainActivity main = openMessagesTab();

			Device zhao = new Device(STUDENT2, STUDENT2_PWD);
			int letterId = zhao.call("MessageApi", "create_for_push", "to_uid", "1", "company_id", "1",
					"content", "王老师，请假条已经交到教务处了", "pic", "[]", "voice", "[]").getAsJsonObject()
					.getAsJsonObject("message").get("message_id").getAsInt();

			waitFor(() -> PLMsgDao.getInstance().getPersonalLetterById(letterId) != null, 15000, "the letter stored");
			PersonalLetter stored = PLMsgDao.getInstance().getPersonalLetterById(letterId);
			assertEquals("王老师，请假条已经交到教务处了", stored.getContent());
			assertEquals(STUDENT2_ID, stored.getFromUid());

			ListView lv = (ListView) main.findViewById(R.id.lv_msg_group);
			waitFor(() -> rowWithText(lv, "赵同学") != null, 5000, "the conversation on the Messages tab");
			View row = rowWithText(lv, "赵同学");
			assertEquals("赵同学：王老师，请假条已经交到教务处了",
					((TextView) row.findViewById(R.id.tv_pl_msg_content)).getText().toString());
			assertEquals("1", ((TextView) row.findViewById(R.id.tv_pl_msg_count)).getText().toString());

			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000, "a notification");
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertNotNull(n.contentIntent);
			assertEquals("1" + main.getString(R.string.notification_info_plmsg),
					String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		} finally {
			im.destroy();
			quiesce();
		}
	}
}

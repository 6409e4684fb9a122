package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.immc.R;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job: the Messages tab lists the user's conversations with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

	@Test
	public void listsTheConversationsWithTheirUnreadCounts() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		ServiceController<IMService> im = startPushService();
		try {
			// while the app is in the background, 李同学 writes twice and starts a group chat
			Device li = new Device(STUDENT, STUDENT_PWD);
			JsonObject first = li.call("MessageApi", "create_for_push", "to_uid", "1", "company_id", "1",
					"content", "明天的实验课改到302", "pic", "[]", "voice", "[]").getAsJsonObject();
			int listId = first.getAsJsonObject("message_group").get("list_id").getAsInt();
			li.call("MessageApi", "reply_for_push", "list_id", String.valueOf(listId), "content", "记得带实验报告",
					"pic", "[]", "voice", "[]");
			JsonObject group = li.call("MessageApi", "create_for_push", "to_uid", "1,3", "company_id", "1",
					"content", "", "pic", "[]", "voice", "[]").getAsJsonObject();
			int groupId = group.getAsJsonObject("message_group").get("list_id").getAsInt();
			waitFor(() -> unread(listId) == 2 && unread(groupId) == 1, 15000, "both conversations stored");

			MainActivity main = openMessagesTab();
			View messageTab = viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_tab_message));

			ListView lv = (ListView) main.findViewById(R.id.lv_msg_group);
			View dual = rowWithText(lv, "李同学");
			assertNotNull("the conversation with 李同学 is listed", dual);
			assertEquals("2", ((TextView) dual.findViewById(R.id.tv_pl_msg_count)).getText().toString());
			assertEquals("李同学：记得带实验报告", ((TextView) dual.findViewById(R.id.tv_pl_msg_content)).getText().toString());
			View chat = rowWithText(lv, "李同学、王老师、赵同学");
			assertNotNull("the group chat is listed", chat);
			assertEquals("1", ((TextView) chat.findViewById(R.id.tv_pl_msg_count)).getText().toString());
			// the newest first: the group chat was started last
			assertTrue(indexOf(lv, chat) < indexOf(lv, dual));
			// the tab's badge counts every unread letter
			TextView badge = (TextView) ((View) messageTab.getParent()).findViewById(R.id.tv_main_tab_new_msg_count);
			assertEquals("3", badge.getText().toString());
		} finally {
			im.destroy();
			quiesce();
		}
	}

	private static int unread(int listId) {
		com.talnetec.immc.model.PLMessage g = PLMsgGroupDao.getInstance().getPlMsgByGroupId(listId);
		return g == null ? -1 : g.getNewMessageCount();
	}

	private static int indexOf(ListView lv, View row) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i) == row) {
				return i;
			}
		}
		return -1;
	}
}

package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: write a personal letter to two people (chosen by searching their names) and see it in the
 * conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteLetterTest {

	@Test
	public void aLetterToTwoPeopleShowsInTheirConversation() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);

		// the quick action "send a message" opens the screen with action 57
		Intent i = new Intent().setClassName(AppHost.class.getPackage().getName(), CreateMessageActivity.class.getName());
		i.putExtra(AppConfig.ActionCode.ACTION_KEY, 57);
		CreateMessageActivity create = AppHost.start(CreateMessageActivity.class, i);

		create.findViewById(R.id.ll_search_user).performClick();
		AppHost.settle();
		((EditText) create.findViewById(R.id.edt_search)).setText("同学");
		create.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) create.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(found, "赵同学") != null, 5000, "the users found");
		rowWithText(found, "李同学").performClick();
		rowWithText(found, "赵同学").performClick();
		AppHost.settle();
		create.findViewById(R.id.btn_ok).performClick();
		AppHost.settle();

		Activity next = follow(create);
		assertTrue("the conversation opens", next instanceof PersonalLetterListActivity);
		PersonalLetterListActivity chat = (PersonalLetterListActivity) next;
		((EditText) chat.findViewById(R.id.et_content)).setText("周五下午三点在302开班会");
		chat.findViewById(R.id.btn_send).performClick();

		ListView letters = (ListView) chat.findViewById(R.id.lv_pl);
		waitFor(() -> sent("周五下午三点在302开班会") != null, 15000, "the letter sent");
		AppHost.settle();
		assertNotNull("the letter shows in the conversation: " + AppHost.texts(chat),
				rowWithText(letters, "周五下午三点在302开班会"));

		// both receivers read it in the group chat that was made for the three of them
		int listId = sent("周五下午三点在302开班会").getListId();
		for (String[] who : new String[][] { { STUDENT, STUDENT_PWD }, { STUDENT2, STUDENT2_PWD } }) {
			JsonArray shown = new Device(who[0], who[1]).call("MessageApi", "show", "id", String.valueOf(listId),
					"max_id", "0", "count", "20").getAsJsonArray();
			JsonElement last = shown.get(shown.size() - 1);
			assertEquals("周五下午三点在302开班会", last.getAsJsonObject().get("content").getAsString());
			assertEquals(TEACHER_ID, last.getAsJsonObject().get("from_uid").getAsInt());
		}
		quiesce();
	}

	/** the stored letter with this text, once the server has taken it (a positive id) */
	static PersonalLetter sent(String content) {
		for (com.talnetec.immc.model.MessageGroup g : PLMsgGroupDao.getInstance().getPlMsgGroups()) {
			int id = ((com.talnetec.immc.model.PLMessage) g).getGroupId();
			for (Object o : PLMsgDao.getInstance().getPersonalLetters(id, 100)) {
				PersonalLetter pl = (PersonalLetter) o;
				if (content.equals(pl.getContent()) && pl.getMessageId() > 0) {
					return pl;
				}
			}
		}
		return null;
	}
}

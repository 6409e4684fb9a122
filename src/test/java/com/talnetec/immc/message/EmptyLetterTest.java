/*
 * Checks that a whitespace-only letter is refused. A new conversation is opened through
 * CommonOperation.sendPersonalLetter, blanks are typed, and the screen must hide its send button.
 * Then send() is called directly, and the test waits for the send queue to empty and a letter with
 * status 1 to appear in local storage. failed() searches every local group for such a letter, and
 * the server must have kept nothing.
 */
package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.immc.util.CommonOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job: a letter with no text is refused. */
@RunWith(RobolectricTestRunner.class)
public class EmptyLetterTest {

	@Test
	public void aLetterWithNoTextIsRefused() throws Exception {
		stubserver.StubServer server = server();
		login(TEACHER, TEACHER_PWD);

		// "send a letter" on 李同学's page opens a new conversation with him
		User li = new User(STUDENT_ID, "李同学", "");
		CommonOperation.sendPersonalLetter(Robolectric.buildActivity(Activity.class).setup().get(), li);
		// nextStarted gives the intent that sendPersonalLetter just started, so the chat opens
		// with the conversation it set up.
		PersonalLetterListActivity chat = AppHost.start(PersonalLetterListActivity.class, nextStarted());

		// only blanks typed: the screen offers no send button
		((EditText) chat.findViewById(R.id.et_content)).setText("   ");
		assertNotEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());

		// sent anyway (the keyboard's send): the server refuses it and the letter stays unsent
		chat.send();
		waitFor(() -> JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().count() == 0
				&& failed() != null, 15000, "the sending done, the letter marked as not sent");
		PersonalLetter pl = failed();
		// The stored content is empty: the blanks were trimmed before sending.
		assertEquals("", pl.getContent());
		// Status 1 is what failed() looks for, so the letter is stored as not sent.
		assertEquals(1, pl.getSendStatus());
		assertEquals("nothing was kept on the server", 0, server.letters(0).size());
	}

	/**
	 * Checks up to 20 letters of every local group and returns the first with send status 1, or
	 * null if none has it.
	 */
	private static PersonalLetter failed() {
		for (Object g : com.talnetec.immc.local.data.PLMsgGroupDao.getInstance().getPlMsgGroups()) {
			List<BaseModel> pls = PLMsgDao.getInstance().getPersonalLetters(((com.talnetec.immc.model.PLMessage) g).getGroupId(), 20);
			for (BaseModel bm : pls) {
				PersonalLetter pl = (PersonalLetter) bm;
				if (pl.getSendStatus() == 1) {
					return pl;
				}
			}
		}
		return null;
	}
}

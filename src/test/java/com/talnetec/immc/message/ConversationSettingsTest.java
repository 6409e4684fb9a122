/*
 * Renames a group chat, removes a member and adds one back through PlMessageMembersActivity and
 * its sub-screens, checking the server and the local store after each step. The group is made
 * through PersonalLetterBiz.createForPush and written into PLMsgDao and PLMsgGroupDao first, so
 * the chat screen can open it from local data. Each sub-screen is reached by clicking on the
 * settings screen and following the activity started. The rename must happen first, since the
 * final local group is expected to keep the new title after both membership changes.
 */
package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.message.pl.PersonalLetterDeleteMembersActivity;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.immc.ui.message.pl.PlMessageMembersActivity;
import com.talnetec.immc.ui.message.pl.PlMessageTitleModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** Job: rename a group chat, remove one of its members and add one, from its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsTest {

	@Test
	public void renameRemoveAndAddMembers() throws Exception {
		StubServer server = server();
		login(TEACHER, TEACHER_PWD);
		// a group chat of 王老师 with 李同学 and 赵同学, as the create screen makes it
		PersonalLetterStruct made = PersonalLetterBiz.createForPush("2,3", 1, "", "[]", "[]", null);
		PLMsgDao.getInstance().insertOrUpdatePersonlLetter(made.getPersonalLetter());
		PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(made.getPLMessage());
		// The group id links the server's title and member checks to the locally stored group.
		int id = made.getPLMessage().getGroupId();

		Intent open = new Intent().putExtra("pl_group", made.getPLMessage());
		PersonalLetterListActivity chat = AppHost.start(PersonalLetterListActivity.class, open);
		// The header's right button opens the conversation's settings.
		chat.findViewById(R.id.header_right).performClick();
		PlMessageMembersActivity settings = (PlMessageMembersActivity) follow(chat);

		// rename
		settings.findViewById(R.id.ll_chatroom_name).performClick();
		PlMessageTitleModifyActivity rename = (PlMessageTitleModifyActivity) follow(settings);
		((EditText) rename.findViewById(R.id.edt_pl_group_title)).setText("班委会");
		rename.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		// The rename screen closes itself once the server accepts the new title.
		assertTrue(rename.isFinishing());
		assertEquals("班委会", server.title(id));
		assertEquals("班委会", ((TextView) settings.findViewById(R.id.tv_chatroom_name)).getText().toString());

		// remove 赵同学: the cell after the members and the add cell
		GridView members = (GridView) settings.findViewById(R.id.gv_members);
		// Grid positions count from zero: 0 to 2 are the members, 3 is the add cell, and 4 is the
		// cell after it.
		members.performItemClick(null, 3 + 1, 0);
		PersonalLetterDeleteMembersActivity remove = (PersonalLetterDeleteMembersActivity) follow(settings);
		ListView candidates = (ListView) remove.findViewById(R.id.lv_pl_delete_members);
		// The row view and its adapter position are passed together, as a real tap would pass
		// them.
		candidates.performItemClick(rowWithText(candidates, "赵同学"), indexOfName(candidates, "赵同学"), 0);
		remove.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		// The server keeps members in the order they joined; the removed member is simply absent.
		assertEquals(Arrays.asList(TEACHER_ID, STUDENT_ID), server.members(id));
		assertEquals(settings.getString(R.string.chatroom_all_member_number, 2),
				((TextView) settings.findViewById(R.id.tv_group_member_number)).getText().toString());

		// add 赵同学 back: the add cell after the two members
		members.performItemClick(null, 2, 0);
		CreateMessageActivity add = (CreateMessageActivity) follow(settings);
		add.findViewById(R.id.ll_search_user).performClick();
		AppHost.settle();
		((EditText) add.findViewById(R.id.edt_search)).setText("赵");
		add.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) add.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(found, "赵同学") != null, 5000, "赵同学 found");
		rowWithText(found, "赵同学").performClick();
		add.findViewById(R.id.btn_ok).performClick();
		AppHost.settle();
		// The re-added member goes to the end of the server's list.
		assertEquals(Arrays.asList(TEACHER_ID, STUDENT_ID, STUDENT2_ID), server.members(id));
		assertEquals(settings.getString(R.string.chatroom_all_member_number, 3),
				((TextView) settings.findViewById(R.id.tv_group_member_number)).getText().toString());
		// The local group record must also show three members and the new title, not only the
		// server.
		PLMessage stored = PLMsgGroupDao.getInstance().getPlMsgByGroupId(id);
		assertEquals(3, stored.getMemberList().size());
		assertEquals("班委会", stored.getTitle());
	}

	/**
	 * Returns the adapter position of the first User with this name, or -1 if there is none.
	 */
	private static int indexOfName(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((com.talnetec.immc.model.User) lv.getAdapter().getItem(i)).getUserName())) {
				return i;
			}
		}
		return -1;
	}
}

package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.local.data.OneStepRelationMessageDao;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.ui.message.osr.OneStepRelationMembersActivity;
import com.talnetec.immc.ui.message.osr.OneStepRelationMessageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Job: list my one-step relations, open one's messages and read its members. (This build's messages
 * tab does not list relations, R.bool.is_support_one_step_relation being false, so the list is asked
 * for as the tab would ask for it, and the relation is opened as the tab's row opens it.)
 */
@RunWith(RobolectricTestRunner.class)
public class OneStepRelationTest {

	@Test
	public void aRelationOpensOnItsMessagesAndItsMembers() throws Exception {
		teacher();
		List<OneStepRelation> relations = OneStepRelationBiz.getRelationList();
		assertEquals(1, relations.size());
		assertEquals("信息工程学院", relations.get(0).getName());

		OneStepRelationMessageListActivity chat = AppHost.start(OneStepRelationMessageListActivity.class,
				new Intent().putExtra("one_step_relation", relations.get(0)));
		ListView rows = (ListView) chat.findViewById(R.id.lv_osr);
		waitFor(() -> rowWithText(rows, "学院周五下午开全体大会") != null, 10000, "the relation's message shown");

		// its members: the grid lists all of them (a "more" cell to the full list comes with a page of 19)
		chat.findViewById(R.id.header_right).performClick();
		Activity members = follow(chat);
		assertTrue(members instanceof OneStepRelationMembersActivity);
		GridView grid = (GridView) members.findViewById(R.id.gv_one_step_members);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000, "the members shown");
		for (String name : new String[] { "王老师", "李同学", "赵同学" })
			assertTrue(name + " in " + AppHost.texts(members), shows(members, name));

		// clearing the messages here clears this relation's, and keeps another relation's
		OneStepRelationMessageDao dao = OneStepRelationMessageDao.getInstance();
		String id = relations.get(0).getId();
		waitFor(() -> !dao.getOneStepRelationMessages(id, 20).isEmpty(), 10000, "the messages stored");
		OneStepRelationMessage other = (OneStepRelationMessage) dao.getOneStepRelationMessages(id, 20).get(0);
		other.setRelationId(id + "0");
		other.setMessageId(other.getMessageId() + 1000);
		dao.insertOrUpdateOneStepRelationMessage(other);
		members.findViewById(R.id.tv_clean_one_step_message).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dao.getOneStepRelationMessages(id, 20).isEmpty(), 10000, "this relation's messages cleared");
		assertEquals(1, dao.getOneStepRelationMessages(id + "0", 20).size());
	}
}

/*
 * Tests the serving screens with the teacher signed in. openDeansOffice goes from the Home tab's
 * serving app, through a list grouped by kind, to one followed serving. The tests then check the
 * serving's title, its menu and its text box. What the serving received is read back with stored
 * for ServiceApi id 2, so counts of 1 and then 2 track the menu keyword and then the typed
 * message.
 */
package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.message.serving.ServingListActivity;
import com.talnetec.immc.ui.message.serving.ServingMessageActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: list the servings by their kinds and open one I follow; use its menu and send it a message. */
@RunWith(RobolectricTestRunner.class)
public class ServingTest {

	static Activity openDeansOffice() {
		Activity list = Home.openApp("微服务");
		assertTrue(list instanceof ServingListActivity);
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.lv);
		// The seed gives two kinds, and each group label shows its number of servings in brackets.
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2,
				10000, "the kinds of servings listed");
		assertTrue("kinds: " + AppHost.texts(list), rowWithText(groups, "生活服务(1)") != null && rowWithText(groups, "教学服务(1)") != null);
		// Group 1 is the second kind, where the serving sits; its child rows exist only once it is
		// expanded and the list has settled.
		groups.expandGroup(1);
		AppHost.settle();
		rowWithText(groups, "示范学院教务处").performClick();
		return follow(list);
	}

	@Test
	public void aFollowedServingOpensFromTheList() throws Exception {
		teacher();
		Activity next = openDeansOffice();
		assertTrue(next instanceof ServingMessageActivity1);
		assertTrue("shown: " + AppHost.texts(next), shows(next, "示范学院教务处"));
	}

	@Test
	public void itsMenuSendsTheKeywordAndAMessageIsSent() throws Exception {
		teacher();
		Activity chat = openDeansOffice();
		View item = viewWithText(chat.findViewById(R.id.ll_menu_operation), "考试安排");
		((View) item.getParent()).performClick();
		waitFor(() -> stored("ServiceApi", 2).size() == 1, 10000, "the menu's keyword reaches the serving");
		assertEquals("考试安排", stored("ServiceApi", 2).get(0).getAsJsonObject().get("content").getAsString());
		waitFor(() -> rowWithText((android.widget.AbsListView) chat.findViewById(R.id.lv_sm), "考试安排") != null, 5000,
				"the keyword shown");

		// from the menu to the keyboard, and a message of my own
		chat.findViewById(R.id.rl_opreation_mode_switcher).performClick();
		((EditText) chat.findViewById(R.id.et_content)).setText("补考什么时候报名？");
		chat.findViewById(R.id.btn_send).performClick();
		// The count goes from 1 to 2, and index 0 is the newest, so the typed message comes first.
		waitFor(() -> stored("ServiceApi", 2).size() == 2, 10000, "the message reaches the serving");
		assertEquals("补考什么时候报名？", stored("ServiceApi", 2).get(0).getAsJsonObject().get("content").getAsString());
		waitFor(() -> shows(chat, "补考什么时候报名？"), 5000, "the message shown");
	}
}

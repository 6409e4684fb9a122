package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.message.serving.ServingListActivity;
import com.talnetec.immc.ui.message.serving.ServingMessageActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: list the servings by their kinds and open one I follow. */
@RunWith(RobolectricTestRunner.class)
public class ServingTest {

	@Test
	public void aFollowedServingOpensFromTheList() throws Exception {
		teacher();
		ServingListActivity list = AppHost.start(ServingListActivity.class, new Intent().putExtra("key_boolean", true));
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.lv);
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2,
				10000, "the kinds of servings listed");
		assertTrue("kinds: " + AppHost.texts(list), rowWithText(groups, "生活服务(1)") != null && rowWithText(groups, "教学服务(1)") != null);
		groups.expandGroup(1);
		AppHost.settle();
		rowWithText(groups, "示范学院教务处").performClick();
		Activity next = follow(list);
		assertTrue(next instanceof ServingMessageActivity1);
		assertTrue("shown: " + AppHost.texts(next), shows(next, "示范学院教务处"));
	}
}

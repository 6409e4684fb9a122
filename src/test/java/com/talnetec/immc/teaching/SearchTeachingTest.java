/*
 * Starts SearchTeachingActivity directly against the seeded server. One test passes a keyword in
 * the "key_string" extra and then searches again from the screen's own field and button. The other
 * searches with no keyword and reads the toast the screen shows.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.SearchTeachingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: search courses and teachers; an empty search asks for a keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTeachingTest {

	@Test
	public void searchFindsCoursesThenTeachers() throws Exception {
		server();
		login();
		// No click follows: the extra alone makes the screen search, and the wait below would time
		// out otherwise.
		SearchTeachingActivity a = AppHost.start(SearchTeachingActivity.class,
				new Intent().putExtra("key_string", "算法"));
		waitFor(() -> shows(a, "算法设计与分析"), 5000, "the course found");
		// The other studied course must be filtered out, not merely listed after the match.
		assertFalse(shows(a, "大学英语写作"));

		((EditText) a.findViewById(R.id.et_search)).setText("陈静");
		a.findViewById(R.id.tv_search).performClick();
		android.widget.ListView teachers = (android.widget.ListView) a.findViewById(R.id.lv_teacher);
		// The count must be exactly one, so a search that matched every teacher would fail here.
		waitFor(() -> teachers.getAdapter().getCount() == 1, 5000, "the teacher found");
		assertEquals("陈静", ((com.talnetec.immc.ui.teaching.model.TUser) teachers.getAdapter().getItem(0)).getName());
	}

	@Test
	public void anEmptySearchAsksForAKeyword() throws Exception {
		server();
		login();
		SearchTeachingActivity a = AppHost.start(SearchTeachingActivity.class, new Intent());
		a.findViewById(R.id.tv_search).performClick();
		// Settling lets the click's toast be posted before the latest toast is read.
		AppHost.settle();
		assertEquals(a.getString(R.string.please_input_search_keyword), ShadowToast.getTextOfLatestToast());
	}
}

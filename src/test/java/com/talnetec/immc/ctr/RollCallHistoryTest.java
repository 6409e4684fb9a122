/*
 * Drives the teacher's roll-call history end to end. It resets the server, signs in, stores one
 * random roll call for course C101 through CtrBiz, and then walks the mode chooser, the history
 * list and the detail screen. Each screen is reached by a click followed by AppHost.follow, so the
 * steps run in the order the app needs. At the end it checks both the row on screen and the record
 * read back from CtrBiz.
 */
package com.talnetec.immc.ctr;

import static com.talnetec.immc.ctr.RollCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.model.CtrHistory;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryDetailActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job: the teacher picks a course, opens its roll-call history from the mode chooser, opens one
 * roll call and turns an absent student to present.
 */
@RunWith(RobolectricTestRunner.class)
public class RollCallHistoryTest {

	@Test
	public void historyDetailShowsAndChangesAResult() throws Exception {
		AppHost.server().reset();
		AppHost.signIn("T1001", "teacher123");
		// a random roll call that marked 2017010101 absent
		CtrBiz.commitRandomCtrResult("C101", "[{\"id\":\"2017010101\",\"name\":\"李明\",\"status\":1}]");

		Activity mode = openCourse("高等数学");
		assertTrue(mode instanceof CtrModeActivity);
		assertTrue(AppHost.texts(mode).contains("高等数学"));

		mode.findViewById(R.id.btn_ctr_history).performClick();
		Activity history = AppHost.follow(mode);
		assertTrue(history instanceof CtrHistoryActivity);
		LinearLayout content = history.findViewById(R.id.ll_content);
		// Two children stand for one roll call, and the row clicked is child 1, so child 0 is not
		// a roll-call row.
		waitFor(() -> content.getChildCount() == 2, "one roll call in the history");
		content.getChildAt(1).performClick();
		Activity detail = AppHost.follow(history);
		assertTrue(detail instanceof CtrHistoryDetailActivity);

		LinearLayout students = detail.findViewById(R.id.ll_content);
		// The stored result holds one student, so one row appears here, and the status 1 it was
		// committed with shows as the absent text.
		waitFor(() -> students.getChildCount() == 1, "the roll call's students");
		View li = students.getChildAt(0);
		assertEquals("李明", ((TextView) li.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(detail.getString(R.string.ctr_absent), ((TextView) li.findViewById(R.id.tv_status)).getText().toString());

		li.performClick();
		waitFor(() -> detail.getString(R.string.ctr_attended).equals(
				((TextView) li.findViewById(R.id.tv_status)).getText().toString()), "the student shown present");
		// The stored detail is looked up by the history entry's time, so reading it back needs the
		// history first; status 0 is what the click leaves for a student now shown present.
		CtrHistory h = (CtrHistory) CtrBiz.getCtrHistory("C101", 0).get(0);
		List<BaseModel> stored = CtrBiz.getCtrHistoryDetail("C101", h.getCtrTime(), 0);
		assertEquals(0, ((Student) stored.get(0)).getStatus());
	}
}

/*
 * Walks the automatic roll call through the real activities. It opens the course with
 * RollCalls.openCourse, taps the auto button and follows started activities until the process
 * screen holds the server's absent list. It then marks one student absent and one present,
 * confirms, and reads the newest history entry's per-student results through
 * RollCalls.newestInHistory.
 */
package com.talnetec.immc.ctr;

import static com.talnetec.immc.ctr.RollCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.nativeapp.ctr.AutoCtrActivity;
import com.talnetec.immc.ui.nativeapp.ctr.AutoCtrProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Job: the teacher picks a course and calls the roll automatically; the server's absent list is
 * shown, the teacher marks one student absent and one present and submits; the roll call shows in
 * the course's history as an auto roll call, with each student's result in its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRollCallTest {

	@Test
	public void autoRollCallIsStoredAndShownInTheHistoryDetail() throws Exception {
		AppHost.server().reset();
		AppHost.signIn("T1001", "teacher123");

		Activity mode = openCourse("高等数学");
		mode.findViewById(R.id.btn_auto_ctr).performClick();
		// A one-element array lets the lambda replace the activity it tracks. While it is
		// AutoCtrActivity it is followed onward, and the wait ends once it is
		// AutoCtrProcessActivity.
		Activity[] at = { AppHost.follow(mode) };
		waitFor(() -> {
			if (at[0] instanceof AutoCtrActivity)
				at[0] = AppHost.follow(at[0]);
			return at[0] instanceof AutoCtrProcessActivity;
		}, "the absent list from the server");
		Activity process = at[0];

		LinearLayout students = process.findViewById(R.id.ll_students_container);
		// Both of the course's students are on the absent list, and the prompt counts 2.
		assertEquals(2, students.getChildCount());
		assertEquals(process.getString(R.string.prompt_absent_student_list, 2),
				((TextView) process.findViewById(R.id.tv_prompt_absent_student)).getText().toString());
		// Rows are keyed by their displayed code in parentheses, so the clicks do not depend on
		// row order.
		Map<String, View> items = new HashMap<>();
		for (int i = 0; i < students.getChildCount(); i++) {
			View li = students.getChildAt(i);
			items.put(((TextView) li.findViewById(R.id.tv_student_id)).getText().toString(), li);
		}
		items.get("(2017010101)").findViewById(R.id.btn_unattented).performClick();
		items.get("(2016020202)").findViewById(R.id.btn_attented).performClick();
		process.findViewById(R.id.btn_ok).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Only the confirmation's positive button sends the result.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> process.isFinishing(), "the roll call sent");
		assertEquals(process.getString(R.string.ctr_finish), ShadowToast.getTextOfLatestToast());

		Map<String, String> status = newestInHistory(mode, R.string.auto_ctr);
		assertEquals(mode.getString(R.string.ctr_absent), status.get("李明"));
		// The detail holds both students: 2017010101's name is marked absent and the other student
		// present.
		assertEquals(2, status.size());
		assertTrue(status.containsValue(mode.getString(R.string.ctr_attended)));
	}
}

package com.talnetec.immc.ctr;

import static com.talnetec.immc.ctr.RollCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.nativeapp.ctr.AutoCtrActivity;
import com.talnetec.immc.ui.nativeapp.ctr.AutoCtrProcessActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CourseActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryDetailActivity;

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

		CourseActivity courses = AppHost.start(CourseActivity.class, new Intent());
		ListView lv = courses.findViewById(R.id.lv_course);
		waitFor(() -> row(lv, "高等数学") != null, "the course list");
		row(lv, "高等数学").performClick();
		Activity mode = AppHost.follow(courses);
		mode.findViewById(R.id.btn_auto_ctr).performClick();
		Activity[] at = { AppHost.follow(mode) };
		waitFor(() -> {
			if (at[0] instanceof AutoCtrActivity)
				at[0] = AppHost.follow(at[0]);
			return at[0] instanceof AutoCtrProcessActivity;
		}, "the absent list from the server");
		Activity process = at[0];

		LinearLayout students = process.findViewById(R.id.ll_students_container);
		assertEquals(2, students.getChildCount());
		assertEquals(process.getString(R.string.prompt_absent_student_list, 2),
				((TextView) process.findViewById(R.id.tv_prompt_absent_student)).getText().toString());
		Map<String, View> items = new HashMap<>();
		for (int i = 0; i < students.getChildCount(); i++) {
			View li = students.getChildAt(i);
			items.put(((TextView) li.findViewById(R.id.tv_student_id)).getText().toString(), li);
		}
		items.get("(2017010101)").findViewById(R.id.btn_unattented).performClick();
		items.get("(2016020202)").findViewById(R.id.btn_attented).performClick();
		process.findViewById(R.id.btn_ok).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> process.isFinishing(), "the roll call sent");
		assertEquals(process.getString(R.string.ctr_finish), ShadowToast.getTextOfLatestToast());

		mode.findViewById(R.id.btn_ctr_history).performClick();
		Activity history = AppHost.follow(mode);
		assertTrue(history instanceof CtrHistoryActivity);
		LinearLayout content = history.findViewById(R.id.ll_content);
		waitFor(() -> content.getChildCount() == 2, "the roll call in the history");
		assertEquals(history.getString(R.string.auto_ctr),
				((TextView) content.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
		content.getChildAt(1).performClick();
		Activity detail = AppHost.follow(history);
		assertTrue(detail instanceof CtrHistoryDetailActivity);
		assertEquals(detail.getString(R.string.auto_ctr),
				((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
		LinearLayout shown = detail.findViewById(R.id.ll_content);
		waitFor(() -> shown.getChildCount() == 2, "the roll call's students");
		Map<String, String> status = new HashMap<>();
		for (int i = 0; i < shown.getChildCount(); i++)
			status.put(((TextView) shown.getChildAt(i).findViewById(R.id.tv_name)).getText().toString(),
					((TextView) shown.getChildAt(i).findViewById(R.id.tv_status)).getText().toString());
		assertEquals(detail.getString(R.string.ctr_absent), status.get("李明"));
		assertEquals(2, status.size());
		assertTrue(status.containsValue(detail.getString(R.string.ctr_attended)));
	}
}

/*
 * Runs the random roll call from the course screen through ChooseRandomCtrCountActivity to
 * RandomCtrActivity, marks both students, and confirms. It then checks the stored result twice:
 * directly through CtrBiz, including each student's status code, and on screen through
 * CtrHistoryActivity. AppHost.follow opens whichever activity the previous one started.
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
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.CtrHistory;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.nativeapp.ctr.ChooseRandomCtrCountActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryActivity;
import com.talnetec.immc.ui.nativeapp.ctr.RandomCtrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job: the teacher picks a course, calls the roll at random (count 10), marks one student absent
 * and one present, confirms; the roll call is stored and shows in the course's history.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomRollCallTest {

	@Test
	public void randomRollCallIsStoredAndShownInTheHistory() throws Exception {
		AppHost.server().reset();
		AppHost.signIn("T1001", "teacher123");

		Activity mode = openCourse("高等数学");
		mode.findViewById(R.id.btn_random_ctr).performClick();
		Activity choose = AppHost.follow(mode);
		assertTrue(choose instanceof ChooseRandomCtrCountActivity);
		// Asks for 10, yet the list below still has 2 rows, as the course has only two students.
		choose.findViewById(R.id.btn_random_10).performClick();
		Activity random = AppHost.follow(choose);
		assertTrue(random instanceof RandomCtrActivity);

		LinearLayout students = random.findViewById(R.id.ll_students_container);
		waitFor(() -> students.getChildCount() == 2, "the two students of 高等数学");
		// The student's code appears in the list in parentheses.
		find(students, "(2017010101)"); // shown with the id
		Map<String, View> items = new HashMap<>();
		for (int i = 0; i < students.getChildCount(); i++) {
			View li = students.getChildAt(i);
			items.put(((TextView) li.findViewById(R.id.tv_student_id)).getText().toString(), li);
		}
		items.get("(2017010101)").findViewById(R.id.btn_unattented).performClick();
		items.get("(2016020202)").findViewById(R.id.btn_attented).performClick();
		random.findViewById(R.id.btn_ok).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> random.isFinishing(), "the roll call sent");
		assertEquals(random.getString(R.string.ctr_finish), ShadowToast.getTextOfLatestToast());

		// Read back through CtrBiz, not the UI. One roll call is stored for C101, and its ctr time
		// selects its detail.
		List<BaseModel> history = CtrBiz.getCtrHistory("C101", 0);
		assertEquals(1, history.size());
		Map<String, Integer> stored = new HashMap<>();
		for (BaseModel m : CtrBiz.getCtrHistoryDetail("C101", ((CtrHistory) history.get(0)).getCtrTime(), 0))
			stored.put(((Student) m).getId(), ((Student) m).getStatus());
		// The stored status is 1 for the student marked absent and 0 for the one marked present.
		assertEquals(Integer.valueOf(1), stored.get("2017010101"));
		assertEquals(Integer.valueOf(0), stored.get("2016020202"));

		mode.findViewById(R.id.btn_ctr_history).performClick();
		Activity shown = AppHost.follow(mode);
		assertTrue(shown instanceof CtrHistoryActivity);
		LinearLayout content = shown.findViewById(R.id.ll_content);
		// Opening the history from the course screen shows the stored roll call as two child
		// views.
		waitFor(() -> content.getChildCount() == 2, "the roll call in the history");
	}
}

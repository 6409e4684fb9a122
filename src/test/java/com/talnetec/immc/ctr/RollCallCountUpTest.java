/*
 * Robolectric tests of the roll-call screens, run against the app's server, which is reset before
 * each test before the teacher logs in. The count-up test stores two roll calls through CtrBiz,
 * opens the count screen from the course's mode screen, and reads each row's name with its
 * attended and absent counts. Other tests cover a course with no roll calls, the error and reload
 * path with the network reported as disconnected, and the random pick of all students with its
 * confirmation prompt. Content loads asynchronously, so each check on loaded rows or text waits
 * for its condition first.
 */
package com.talnetec.immc.ctr;

import static com.talnetec.immc.ctr.RollCalls.text;
import static com.talnetec.immc.ctr.RollCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.ui.nativeapp.ctr.CtrCountUpActivity;
import com.talnetec.immc.ui.nativeapp.ctr.RandomCtrActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Job: the teacher opens 微点名 on Home, picks a course, opens its sign-in count (签到统计) and sees, over
 * the course's stored roll calls, how often each student was present and absent. Rules: a course
 * with no roll call counts none; a random pick of "all" takes every student of the course and its
 * prompt tallies the marks.
 */
@RunWith(RobolectricTestRunner.class)
public class RollCallCountUpTest {

	/**
	 * The reset comes before the login, so roll calls stored by one test never add to another
	 * test's tally.
	 */
	@Before
	public void teacher() throws Exception {
		AppHost.server().reset();
		RollCalls.login("T1001", "teacher123");
	}

	@Test
	public void countUpShowsEachStudentsTallyOverTheStoredRollCalls() throws Exception {
		// a random roll call with 李明 absent, then an NFC one with both present
		CtrBiz.commitRandomCtrResult("C101", "[{\"id\":\"2017010101\",\"name\":\"李明\",\"status\":1},"
				+ "{\"id\":\"2016020202\",\"status\":0}]");
		// 李明 is absent in the first roll call and present in the second, so his tally is 1/1. The
		// other student is present in both, so that tally is 2/0. That student's JSON carries no
		// name.
		CtrBiz.commitNfcCtrResult("C101", "[{\"id\":\"2017010101\",\"name\":\"李明\",\"status\":0},"
				+ "{\"id\":\"2016020202\",\"status\":0}]");

		Activity mode = RollCalls.openCourseFromHome("高等数学");
		mode.findViewById(R.id.btn_ctr_count_up).performClick();
		Activity count = AppHost.follow(mode);
		assertTrue(count instanceof CtrCountUpActivity);
		assertTrue(AppHost.texts(count).contains("高等数学"));
		LinearLayout rows = count.findViewById(R.id.ll_content);
		// One row for each of the course's two students.
		waitFor(() -> rows.getChildCount() == 2, "a row a student");
		// The total is formatted with 2, the number of roll calls stored above.
		assertEquals(count.getString(R.string.ctr_count_up_total, 2), text(count, R.id.tv_ctr_count));
		Map<String, String> tally = new HashMap<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Keying by name, with the value "attended/absent", makes the checks independent of
			// row order.
			tally.put(text(row, R.id.tv_name), text(row, R.id.tv_attended_count) + "/" + text(row, R.id.tv_absent_count));
		}
		assertEquals("1/1", tally.get("李明"));
		// The second student has no name in the committed JSON, so its row is found by its value:
		// exactly one row reads 2/0.
		assertEquals(1, tally.values().stream().filter("2/0"::equals).count());
	}

	@Test
	public void aCourseWithNoRollCallCountsNone() {
		// Nothing has stored a roll call for 大学英语 since the reset.
		Activity mode = RollCalls.openCourse("大学英语");
		mode.findViewById(R.id.btn_ctr_count_up).performClick();
		Activity count = AppHost.follow(mode);
		// An empty course must show both a total of 0 and no rows.
		waitFor(() -> count.getString(R.string.ctr_count_up_total, 0).equals(text(count, R.id.tv_ctr_count)),
				"the count");
		assertEquals(0, ((LinearLayout) count.findViewById(R.id.ll_content)).getChildCount());
	}

	@Test
	public void withoutNetworkTheCountShowsAnErrorAndATapLoadsItAgain() {
		Activity mode = RollCalls.openCourse("大学英语");
		ConnectivityManager cm = (ConnectivityManager) mode.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected info is kept so the network can be restored for the retry.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// Reports a disconnected Wi-Fi network, so the count screen's load ends with its
		// load_failed text.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		mode.findViewById(R.id.btn_ctr_count_up).performClick();
		Activity count = AppHost.follow(mode);
		waitFor(() -> AppHost.texts(count).contains(count.getString(R.string.load_failed)), "the error shown");

		shadowOf(cm).setActiveNetworkInfo(connected);
		// A click on the loading view retries the load, and with the network back the empty course
		// shows a total of 0.
		count.findViewById(R.id.ctr_loading_view_id).performClick();
		waitFor(() -> count.getString(R.string.ctr_count_up_total, 0).equals(text(count, R.id.tv_ctr_count)),
				"the count");
	}

	@Test
	public void randomAllTakesEveryStudentAndItsPromptTalliesTheMarks() {
		Activity mode = RollCalls.openCourse("高等数学");
		mode.findViewById(R.id.btn_random_ctr).performClick();
		Activity choose = AppHost.follow(mode);
		choose.findViewById(R.id.btn_random_all).performClick();
		Activity random = AppHost.follow(choose);
		assertTrue(random instanceof RandomCtrActivity);
		// "All" starts the random screen with a count of 0 in its intent.
		assertEquals(0, random.getIntent().getIntExtra("count", -1));
		LinearLayout students = random.findViewById(R.id.ll_students_container);
		waitFor(() -> students.getChildCount() == 2, "every student of 高等数学");

		// Marks the first student present and leaves the second uncalled, which gives the prompt's
		// 2, 1, 0, 1.
		students.getChildAt(0).findViewById(R.id.btn_attented).performClick();
		random.findViewById(R.id.btn_ok).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// 2 picked: 1 present, 0 absent, 1 not yet called
		assertEquals(random.getString(R.string.random_ctr_prompt_msg, 2, 1, 0, 1),
				shadowOf(prompt).getMessage().toString());
		// Closes the prompt with its negative button. The test checks nothing after that.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}
}

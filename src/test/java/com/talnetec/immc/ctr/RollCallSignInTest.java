/*
 * Checks the student side of an automatic roll call. openRollCall resets the server, has the
 * teacher open a roll call for C101 at LAT/LON and signs the student in; openSignScreen opens the
 * sign-in app; deliver feeds a GPS fix; and absent ends the roll call as the teacher and reads who
 * stayed absent. The C101 roster holds 2017010101 and 2016020202, so a successful sign-in shows as
 * 2017010101 missing from that list. absent must come last in each test, since it switches the
 * session to the teacher.
 */
package com.talnetec.immc.ctr;

import static com.talnetec.immc.ctr.RollCalls.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.nativeapp.ctr.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: while the teacher calls the roll of 高等数学 at a place, the student opens the sign-in
 * screen, sees the course and signs in from beside the teacher; the teacher does not find
 * the student absent. Rules: from far away the student is told to come near and is not signed in;
 * while no location comes, the screen waits and the student is not signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RollCallSignInTest {
	/**
	 * The teacher's place; the student's fixes are offset from it in latitude only.
	 */
	private static final double LAT = 23.0, LON = 113.0;

	@Test
	public void signsInBesideTheTeacher() throws Exception {
		int ctrId = openRollCall();
		SignActivity sign = openSignScreen();
		sign.findViewById(R.id.btn_sign).performClick();
		// 0.0005 degrees of latitude times about 111 km per degree gives roughly 55 m.
		deliver(sign, LAT + 0.0005, LON); // about 55 m away
		waitFor(sign::isFinishing, "signed in");
		assertEquals(sign.getString(R.string.sign_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("2016020202"), absent(ctrId));
	}

	@Test
	public void farFromTheTeacherIsNotSignedIn() throws Exception {
		int ctrId = openRollCall();
		SignActivity sign = openSignScreen();
		sign.findViewById(R.id.btn_sign).performClick();
		// 0.01 degrees of latitude times about 111 km per degree is about 1.1 km, far enough for
		// the screen to show the not-near prompt.
		deliver(sign, LAT + 0.01, LON); // about 1.1 km away
		AppHost.settle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sign.getString(R.string.prompt_not_near_by_teacher), shadowOf(prompt).getMessage().toString());
		assertEquals(Arrays.asList("2017010101", "2016020202"), absent(ctrId));
	}

	@Test
	public void withoutALocationWaitsAndIsNotSignedIn() throws Exception {
		int ctrId = openRollCall();
		SignActivity sign = openSignScreen();
		sign.findViewById(R.id.btn_sign).performClick();
		AppHost.settle(); // no fix comes
		Dialog waiting = ShadowDialog.getLatestDialog();
		// With no fix the screen stays in its waiting dialog and has neither finished nor signed
		// the student in.
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		assertFalse(sign.isFinishing());
		assertEquals(Arrays.asList("2017010101", "2016020202"), absent(ctrId));
	}

	/** the teacher ends the roll call; those who did not sign in */
	private static List<String> absent(int ctrId) throws Exception {
		login("T1001", "teacher123");
		List<String> out = new ArrayList<>();
		for (Student st : CtrBiz.finishAutoCtrAndGetAbsentStudents(ctrId))
			out.add(st.getId());
		return out;
	}

	private static int openRollCall() throws Exception {
		AppHost.server().reset();
		login("T1001", "teacher123");
		// The coordinates go in longitude-then-latitude order, and the returned ctrId is what
		// absent needs to end this same roll call.
		int ctrId = CtrBiz.createAutoCtr("C101", LON, LAT);
		login("2017010101", "student123");
		return ctrId;
	}

	private static SignActivity openSignScreen() {
		// Both location permissions are granted before the screen opens, since signing in needs a
		// fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		SignActivity sign = (SignActivity) Home.openApp("签到");
		waitFor(() -> ((TextView) sign.findViewById(R.id.tv_course_name)).getText().toString().equals("高等数学"),
				"the course to sign in to");
		assertTrue(AppHost.texts(sign).contains(((TextView) sign.findViewById(R.id.tv_teacher_name)).getText().toString()));
		return sign;
	}

	private static void deliver(SignActivity sign, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// Time and elapsed-realtime are set to now, so the fix carries current clocks instead of
		// zero.
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		l.setAccuracy(10);
		shadowOf((LocationManager) sign.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling the main looper runs the callbacks queued by the simulated fix before the test
		// goes on.
		ShadowLooper.idleMainLooper();
	}
}

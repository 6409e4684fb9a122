/*
 * Collects the steps the My tab's tests repeat, as static helpers over AppHost and Robolectric's
 * shadows. A test usually calls server, then login, then openMyTab, and then moves between screens
 * with tap, next and back, reading dialogs and toasts along the way. next takes intents from the
 * application-wide queue of started activities and removes them as it goes, so screens must be
 * taken in the order they were started. back must pair with a screen the caller started for a
 * result. Failed lookups throw AssertionError with the texts on screen, never return null.
 */
package com.talnetec.immc.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.MyFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the My tab's tests share: the user's login (as LoginActivity does it), the start (Main,
 * then its My tab), the host's part in activity results and dialogs, and waiting for background
 * work.
 */
final class My {
	/**
	 * Login pairs used by every test. The teacher pair drives a second Device in MyTabTest, acting
	 * on the student's post.
	 */
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	private My() {
	}

	/** The start: the main screen, then a tap on its My tab; waits until the profile has loaded. */
	static MainActivity openMyTab() {
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		tap(main, main.getString(R.string.main_tab_profile));
		// tv_summary gets text even when there is no signature, because it then shows no_summary.
		// So any text means the profile answer has arrived. The wait gives up after 10 seconds.
		waitFor(() -> {
			TextView summary = (TextView) main.findViewById(R.id.tv_summary);
			return summary != null && summary.getText().length() > 0;
		}, 10000, "the My tab's profile loaded");
		return main;
	}

	static MyFragment myFragment(MainActivity main) {
		// Returns the first MyFragment the support manager holds and throws if the tab was never
		// opened.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) {
				return (MyFragment) f;
			}
		}
		throw new AssertionError("no My tab fragment");
	}

	/** Starts the activity that {@code from} asked for last (for a result or not). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// The intent is removed from the queue, so a second next for the same start fails. The
		// expected class is matched against the intent's component by full name.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("no activity was started, " + expected.getSimpleName() + " expected");
		}
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError(expected.getName() + " expected, started " + i.getComponent().getClassName());
		}
		// The activity is built from the exact intent that was started, so any extras the app
		// added reach it.
		return AppHost.start(expected, i);
	}

	/**
	 * Leaves a screen that {@code caller} started for a result with its header's back button and
	 * hands its result to the caller as Android does.
	 */
	static void back(Activity caller, Activity screen) {
		// The order matters. The header click lets the screen set its result and finish. Then the
		// caller's pending start-for-result is taken, and the screen's code and data are delivered
		// to the caller. A second settle lets the caller's handling run.
		screen.findViewById(R.id.header_left).performClick();
		AppHost.settle();
		ShadowActivity s = shadowOf(screen);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		if (started == null) {
			throw new AssertionError("the screen was not started for a result");
		}
		shadowOf(caller).receiveResult(started.intent, s.getResultCode(), s.getResultIntent());
		AppHost.settle();
	}

	/** Taps the view that shows exactly text. */
	static void tap(Activity a, String text) {
		// The search starts at the decor view, so the header and the content are both searched.
		View v = viewWithText(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("\"" + text + "\" is not shown; shown: " + AppHost.texts(a));
		}
		// a row is tapped where it is: on the row that holds the text
		View target = v;
		// Climbs from the matched text to the nearest ancestor with a click listener, stopping at
		// the root. For example, a label inside a clickable row clicks the row. If no ancestor has
		// a listener, the top view is clicked.
		while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		AppHost.settle();
	}

	/** The value shown on the row labelled label (MyDetailInfoActivity's rows). */
	static String rowValue(Activity a, String label) {
		View l = viewWithText(a.getWindow().getDecorView(), label);
		if (l == null) {
			throw new AssertionError("no row \"" + label + "\"; shown: " + AppHost.texts(a));
		}
		// Assumes the label's direct parent holds a tv_value view. A row laid out otherwise fails
		// here with a null or cast error.
		return String.valueOf(((TextView) ((View) l.getParent()).findViewById(R.id.tv_value)).getText());
	}

	/** The dialog on the screen now, or null. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is remembered even after it is dismissed, so only one still showing is
		// returned.
		return d != null && d.isShowing() ? d : null;
	}

	static String dialogMessage() {
		AlertDialog d = dialog();
		// Null when nothing is showing, so tests can assert that no dialog was opened.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Taps the dialog's OK (positive) or cancel (negative) button. */
	static void tapDialog(boolean ok) {
		AlertDialog d = dialog();
		if (d == null) {
			throw new AssertionError("no dialog is shown");
		}
		// The button is clicked directly, whether or not it is visible.
		d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
	}

	static String lastToast() {
		// Robolectric's record of the most recent toast in this test, or null if none was shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static StubServer server() {
		// Each test calls this before logging in and keeps the result when it later reads stored
		// data.
		return AppHost.fresh();
	}

	static User login(String account, String password) throws Exception {
		return AppHost.signIn(account, password);
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}

	/**
	 * Nested here so the static import of My brings Device into each test along with the helpers.
	 */
	static final class Device extends AppHost.Device {
		Device(String account, String password) throws Exception {
			super(account, password);
		}
	}

	static View viewWithText(View v, String text) {
		return AppHost.viewWithText(v, text);
	}
}

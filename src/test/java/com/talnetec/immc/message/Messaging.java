package com.talnetec.immc.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.PushHost;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the messages tests share: the user's login (as LoginActivity does it), the push service
 * started as MainActivity starts it, another user's device talking to the stand-in, and waiting
 * for the app's background work (jobs, MQTT) to show.
 */
final class Messaging {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String STUDENT2 = "2016020202", STUDENT2_PWD = "student456";
	static final int TEACHER_ID = 1, STUDENT_ID = 2, STUDENT2_ID = 3;

	private Messaging() {
	}

	/**
	 * What LoginActivity does with a right account and password, on an install that holds no
	 * letters yet (the app's database outlives one test in this JVM, so its letters are cleared).
	 */
	static User login(String account, String password) throws Exception {
		User user = AppHost.signIn(account, password);
		PLMsgDao.getInstance().clearPersonalLetters();
		PLMsgGroupDao.getInstance().clearPlMsgGroup();
		return user;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the letters' background jobs finish, so that none is left using the app's database when
	 * the test ends.
	 */
	static void quiesce() {
		waitFor(() -> JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager().count() == 0
				&& JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().count() == 0, 15000,
				"the letters' jobs done");
		AppHost.settle();
	}

	/** Whether a view showing exactly this text is on the activity's screen. */
	static boolean shows(Activity a, String text) {
		return AppHost.texts(a).contains(text);
	}

	/** Opens the main screen on its Messages tab (a tap on the tab), as after login. */
	static MainActivity openMessagesTab() {
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		((View) viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_tab_message)).getParent()).performClick();
		AppHost.settle();
		return main;
	}

	/** Waits until from has asked for another activity (after its server call), then starts it as Android would. */
	static Activity follow(Activity from) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000,
				"an activity started by " + from.getClass().getSimpleName());
		return AppHost.follow(from);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static StubServer server() {
		return AppHost.fresh();
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}

	static View viewWithText(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	static View rowWithText(android.widget.AbsListView list, String text) {
		return AppHost.rowWithText(list, text);
	}

	static final class Device extends AppHost.Device {
		Device(String account, String password) throws Exception {
			super(account, password);
		}
	}

	static ServiceController<IMService> startPushService() {
		return PushHost.startPushService();
	}

	static int connects() {
		return PushHost.connects();
	}
}

package com.talnetec.immc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.local.data.UserDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the start's tests share: a fresh device and server, the user's taps and typing, the host's part. */
final class Start {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String STUDENT2 = "2016020202", STUDENT2_MOBILE = "13800000003";

	private Start() {
	}

	/** The stand-in back to its data, and a device where nobody is signed in. */
	static StubServer fresh() throws Exception {
		StubServer s = AppHost.server();
		s.reset();
		for (String name : new String[] { "mCurrentUser", "mToken" }) {
			Field f = App.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		UserDao.getInstance().clearUser();
		return s;
	}

	/** What a user with this id answered on this device before: the disclaimer, the profile prompt (AppLocalCache's keys). */
	static void answered(int userId, boolean disclaimer, boolean profile) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences(String.valueOf(userId), 0).edit();
		e.putBoolean("need_disclaimer", !disclaimer);
		e.putBoolean("need_prompt_fill_personal_profile", !profile);
		e.commit();
	}

	static boolean pref(int userId, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(String.valueOf(userId), 0).getBoolean(key, true);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.settle();
	}

	/** Types the account and password on Login and taps its button. */
	static void signIn(Activity login, String account, String password) {
		type(login, com.talnetec.immc.R.id.edt_account, account);
		type(login, com.talnetec.immc.R.id.edt_password, password);
		click(login, com.talnetec.immc.R.id.btn_login);
	}

	/** Starts the activity the app asked for last, which must be expected. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> expected) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError(expected.getSimpleName() + " expected, started: " + (i == null ? "none" : i.getComponent().getClassName()));
		}
		return AppHost.start(expected, i);
	}

	/** Waits until the app asks for an activity, then starts it. */
	static <T extends Activity> T waitNext(Class<T> expected) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
				"an activity started, " + expected.getSimpleName() + " expected");
		return next(expected);
	}

	/** Taps the view that shows exactly text (the row that holds it). */
	static void tap(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("\"" + text + "\" is not shown; shown: " + AppHost.texts(a));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppHost.settle();
	}

	static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog on the screen, or null. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void tapDialog(boolean ok) {
		dialog().getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitFor(BooleanSupplier cond, String what) {
		AppHost.waitFor(cond, 10000, what);
	}
}

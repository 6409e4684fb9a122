/*
 * Tests of the start path from WelcomeActivity. With nobody signed in it lands on Login; a wrong
 * password keeps Login and shows the server's message; a good one reaches Main with its tabs. A
 * remembered user goes straight to Main, the disclaimer must be agreed to, and the bind-mobile
 * prompt leads to binding. Each test calls fresh() first, and answered() decides which prompts a
 * user still meets. login() and tabs() are also used by AccountTest and StartRulesTest.
 */
package com.talnetec.immc.start;

import static com.talnetec.immc.start.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.WelcomeActivity;
import com.talnetec.immc.ui.init.BindMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The start's jobs: Welcome to Login, signing in to Main, the signed-in start, the disclaimer, binding a mobile (a PC login: assets/ScanCodeTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	static LoginActivity login() {
		// follow is given the started Welcome screen and yields the activity it moves on to; the
		// class name in the assertion shows where it went instead.
		Activity a = AppHost.follow(AppHost.start(WelcomeActivity.class, null));
		assertTrue(a.getClass().getName(), a instanceof LoginActivity);
		return (LoginActivity) a;
	}

	static List<String> tabs(MainActivity main) {
		List<String> out = new ArrayList<>();
		// Reads each tab's tv_main_tab_name in child order; callers compare that order with a
		// list.
		android.view.ViewGroup g = (android.view.ViewGroup) main.findViewById(R.id.ll_main_tabs);
		for (int i = 0; i < g.getChildCount(); i++) {
			out.add(((TextView) g.getChildAt(i).findViewById(R.id.tv_main_tab_name)).getText().toString());
		}
		return out;
	}

	@Test
	public void nobodySignedInStartsOnLogin() throws Exception {
		fresh();
		LoginActivity login = login();
		assertTrue(AppHost.texts(login).containsAll(Arrays.asList(login.getString(R.string.login),
				login.getString(R.string.login_register), login.getString(R.string.login_password_forgotten))));
	}

	@Test
	public void goodAccountReachesMainWithItsTabsAndAWrongPasswordStays() throws Exception {
		fresh();
		// User 2 has answered both prompts, so a good sign-in has nothing to show before Main.
		answered(2, true, true);
		LoginActivity login = login();
		signIn(login, STUDENT, "wrong");
		// Waits until the latest toast equals msg_error_password, because the toast comes only
		// after the server answers.
		waitFor(() -> login.getString(R.string.msg_error_password).equals(toast()), "the server's message (its local text for code 00103)");
		assertFalse(login.isFinishing());

		signIn(login, STUDENT, STUDENT_PWD);
		MainActivity main = waitNext(MainActivity.class);
		assertTrue(login.isFinishing());
		// Six tabs are expected, in this order, with these English names.
		assertEquals(Arrays.asList("Home", "Messages", "News", "Teaching", "Contacts", "Me"), tabs(main));
		assertEquals(STUDENT, App.getCurrentUser().getCode());
	}

	@Test
	public void signedInStartGoesStraightToMain() throws Exception {
		fresh();
		answered(1, true, true);
		signIn(login(), TEACHER, TEACHER_PWD);
		waitNext(MainActivity.class);
		// the process ends: App's memory is gone, the device keeps the signed-in user
		for (String name : new String[] { "mCurrentUser", "mToken" }) {
			java.lang.reflect.Field f = App.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}

		Activity a = AppHost.follow(AppHost.start(WelcomeActivity.class, null));
		assertTrue(a.getClass().getName(), a instanceof MainActivity);
		assertEquals(TEACHER, App.getCurrentUser().getCode());
	}

	@Test
	public void disclaimerAgreedLeadsToMain() throws Exception {
		fresh();
		// User 1 has not agreed to the disclaimer, so need_disclaimer is stored as true and the
		// dialog must come after sign-in.
		answered(1, false, true);
		LoginActivity login = login();
		signIn(login, TEACHER, TEACHER_PWD);
		waitFor(() -> dialog() != null, "the disclaimer");
		List<String> shown = new ArrayList<>();
		// collect gathers every TextView's text in the dialog, in tree order, whether or not the
		// view is shown.
		collect(dialog().getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.contains(login.getString(R.string.user_agreement_title)));

		dialog().findViewById(R.id.tv_agreement_continue).performClick();
		AppHost.settle();
		assertNull(dialog());
		assertTrue(login.isFinishing());
		next(MainActivity.class);
		// pref reads true for a missing key, so false here proves that agreeing wrote
		// need_disclaimer for user 1.
		assertFalse(pref(1, "need_disclaimer"));
	}

	/**
	 * Depth-first over the whole tree, in child order, with no visibility check; unlike withText
	 * it collects every text.
	 */
	static void collect(android.view.View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void mobileIsBoundWhenTheSettingsAskForIt() throws Exception {
		StubServer server = fresh();
		answered(2, true, true);
		// The flag is static and would outlive this test, so its value is saved here and written
		// back in finally, even if an assertion fails.
		boolean was = AppConfig.NEED_PROMPT_BIND_MOBILE;
		Flags.set("NEED_PROMPT_BIND_MOBILE", true);
		try {
			LoginActivity login = login();
			signIn(login, STUDENT, STUDENT_PWD);
			waitFor(() -> dialog() != null, "the bind-mobile prompt");
			// The positive button is the one that leads to binding: Login finishes and
			// BindMobileActivity must be the next start.
			tapDialog(true);
			assertTrue(login.isFinishing());
			BindMobileActivity bind = next(BindMobileActivity.class);

			type(bind, R.id.edt_mobile, "13900000009");
			click(bind, R.id.btn_fecth_verify_code);
			waitFor(() -> server.lastVerificationCode("13900000009") != null, "a code sent");
			// The code is read from the server and typed by hand here, unlike registration, where
			// it fills itself in.
			type(bind, R.id.edt_verify_code, server.lastVerificationCode("13900000009"));
			click(bind, R.id.btn_bind);
			waitNext(MainActivity.class);
			assertTrue(bind.isFinishing());
			// The new number must be kept both on the server and in the current user in memory.
			assertEquals("13900000009", server.user(STUDENT).get("mobile").getAsString());
			assertEquals("13900000009", App.getCurrentUser().getPhoneNumber());
		} finally {
			Flags.set("NEED_PROMPT_BIND_MOBILE", was);
		}
	}
}

/*
 * Checks of the rules the start path keeps rather than its main flows. Login, Register and the
 * password screens must refuse bad input with the right toast and start nothing. Main's tabs
 * follow main_tab_array, and an unchecked disclaimer box blocks going on. Declining the
 * bind-mobile prompt is remembered, and a province without cities is chosen in place. Most tests
 * end with noActivityStarted, which takes the next recorded start and requires that there was
 * none.
 */
package com.talnetec.immc.start;

import static com.talnetec.immc.start.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.ProvinceChooserActivity;
import com.talnetec.immc.ui.init.PasswordForgottenActivity;
import com.talnetec.immc.ui.init.PasswordResetActivity;
import com.talnetec.immc.ui.init.RegisterActivity;
import com.talnetec.immc.ui.main.model.MainTabItemTag;
import com.talnetec.immc.ui.my.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The rules the start rests on: the forms' checks, the tabs from the array, the disclaimer's and the bind-mobile prompt's choices, the area list. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	private static void noActivityStarted() {
		// Removes what it reads, so it must come after any next call that expects a start.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginRefusesAnEmptyAccountOrPassword() throws Exception {
		fresh();
		LoginActivity login = SignInTest.login();
		// A single space counts as an empty account.
		signIn(login, " ", STUDENT_PWD);
		assertEquals(login.getString(R.string.msg_account_empty), toast());
		// With the account now accepted, the empty password gets its own message.
		signIn(login, STUDENT, "");
		assertEquals(login.getString(R.string.msg_password_empty), toast());
		// Settles before checking, so a start the app posted late would still be seen.
		AppHost.settle();
		noActivityStarted();
	}

	@Test
	public void registerChecksItsFieldsInTurn() throws Exception {
		StubServer server = fresh();
		RegisterActivity r = AppHost.start(RegisterActivity.class, new Intent());
		// Without an account even fetching a code is refused; the fields are then checked in turn:
		// account, code, password length, repeat.
		click(r, R.id.btn_fecth_verify_code);
		assertEquals(r.getString(R.string.msg_account_empty), toast());
		type(r, R.id.edt_account, "13900000002");
		click(r, R.id.btn_apply_register);
		assertEquals(r.getString(R.string.msg_verification_code_empty), toast());
		type(r, R.id.edt_verify_code, "123456");
		type(r, R.id.edt_user_name, "新同学");
		type(r, R.id.edt_password, "12345");
		// "12345" has five characters and is refused as out of range; "123456" with six passes
		// this check and reaches the repeat comparison.
		click(r, R.id.btn_apply_register);
		assertEquals(r.getString(R.string.msg_pwd_out_range), toast());
		type(r, R.id.edt_password, "123456");
		type(r, R.id.edt_password_repeat, "123457");
		click(r, R.id.btn_apply_register);
		assertEquals(r.getString(R.string.msg_password_not_same), toast());
		noActivityStarted();
		// Nothing was registered: the server has no user for the number.
		assertNull(server.user("13900000002"));
	}

	@Test
	public void forgottenPasswordWantsAMobileAndAResetTheSamePasswordTwice() throws Exception {
		StubServer server = fresh();
		// The forgotten-password screen is given STUDENT2's code rather than a mobile number, so
		// the account is refused as invalid before anything is sent.
		PasswordForgottenActivity f = AppHost.start(PasswordForgottenActivity.class, new Intent().putExtra("account", STUDENT2));
		type(f, R.id.edt_verify_code, "123456");
		click(f, R.id.btn_ok);
		assertEquals(f.getString(R.string.msg_account_invalid), toast());
		noActivityStarted();

		PasswordResetActivity r = AppHost.start(PasswordResetActivity.class, new Intent().putExtra("account", STUDENT2_MOBILE));
		type(r, R.id.edt_password, "newpass9");
		type(r, R.id.edt_password_repeat, "newpass8");
		click(r, R.id.btn_ok);
		// Different repeats are refused, the screen stays open and the server keeps the old
		// password.
		assertEquals(r.getString(R.string.msg_password_not_same), toast());
		assertFalse(r.isFinishing());
		assertTrue(server.passwordIs(STUDENT2, "student456"));
	}

	@Test
	public void tabsFollowTheArrayAndATapShowsItsPage() throws Exception {
		fresh();
		answered(2, true, true);
		signIn(SignInTest.login(), STUDENT, STUDENT_PWD);
		MainActivity main = waitNext(MainActivity.class);
		List<String> expected = new ArrayList<>();
		// Keeps each array entry that names some MainTabItemTag, in array order; an entry naming
		// no tag is dropped, so it must have no tab either.
		for (String name : main.getResources().getStringArray(R.array.main_tab_array)) {
			for (MainTabItemTag tag : MainTabItemTag.values()) {
				if (name.equals(main.getString(tag.getItemNameRes()))) {
					expected.add(name);
				}
			}
		}
		assertEquals(expected, SignInTest.tabs(main));
		android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.ll_main_tabs);
		// The first tab starts selected.
		assertTrue(tabs.getChildAt(0).isSelected());

		// The profile tab must be the last tab; its fragment, found by the tag's enum name, is
		// shown while Home's is hidden.
		tap(main, main.getString(R.string.main_tab_profile));
		assertTrue(tabs.getChildAt(tabs.getChildCount() - 1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag(MainTabItemTag.PROFILE.name());
		assertTrue(my.isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainTabItemTag.HOME.name()).isHidden());
	}

	@Test
	public void disclaimerWithItsBoxUncheckedDoesNotGoOn() throws Exception {
		fresh();
		answered(1, false, true);
		LoginActivity login = SignInTest.login();
		signIn(login, TEACHER, TEACHER_PWD);
		waitFor(() -> dialog() != null, "the disclaimer");
		((CheckBox) dialog().findViewById(R.id.cb_agreement)).setChecked(false);
		assertFalse(dialog().findViewById(R.id.tv_agreement_continue).isSelected());
		dialog().findViewById(R.id.tv_agreement_continue).performClick();
		AppHost.settle();
		assertTrue(dialog() != null);
		assertTrue(pref(1, "need_disclaimer"));
		noActivityStarted();
	}

	@Test
	public void bindMobileRemindNoLongerGoesToMainAndIsNotAskedAgain() throws Exception {
		fresh();
		answered(2, true, true);
		boolean was = AppConfig.NEED_PROMPT_BIND_MOBILE;
		Flags.set("NEED_PROMPT_BIND_MOBILE", true);
		try {
			LoginActivity login = SignInTest.login();
			signIn(login, STUDENT, STUDENT_PWD);
			waitFor(() -> dialog() != null, "the bind-mobile prompt");
			// The prompt must show the new-student text for this account.
			assertEquals(login.getString(R.string.prompt_bind_mobile_message_new_student),
					String.valueOf(shadowOf(dialog()).getMessage()));
			// The negative button is the one that stops the reminder: Login finishes, Main is
			// next, and need_prompt_bind_mobile for user 2 is stored as false.
			tapDialog(false);
			assertTrue(login.isFinishing());
			next(MainActivity.class);
			assertFalse(pref(2, "need_prompt_bind_mobile"));

			// A second sign-in must go straight to Main; if the prompt appeared instead, no start
			// would follow and waitNext would time out.
			LoginActivity again = AppHost.start(LoginActivity.class, new Intent());
			signIn(again, STUDENT, STUDENT_PWD);
			waitNext(MainActivity.class);
		} finally {
			Flags.set("NEED_PROMPT_BIND_MOBILE", was);
		}
	}

	@Test
	public void provinceWithoutCitiesIsChosenInPlace() throws Exception {
		fresh();
		answered(1, true, true);
		signIn(SignInTest.login(), TEACHER, TEACHER_PWD);
		waitNext(MainActivity.class);
		ProvinceChooserActivity p = AppHost.start(ProvinceChooserActivity.class, new Intent());
		assertTrue(AppHost.texts(p).containsAll(Arrays.asList("北京", "浙江", "江苏")));
		ListView list = (ListView) p.findViewById(R.id.lv_area);
		// Rows start after the list's header views; the first area row, the one tapped as 北京
		// below, must have no "more" arrow, and the next one must have it.
		View beijing = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(View.GONE, beijing.findViewById(R.id.iv_choose_area_more).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.iv_choose_area_more).getVisibility());
		tap(p, "北京");
		// Tapping a province without cities starts nothing and keeps the chooser open.
		noActivityStarted();
		assertFalse(p.isFinishing());
		// The row at the same position is read again after the tap, and its selected mark must now
		// be visible.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_selected_mark).getVisibility());
	}
}

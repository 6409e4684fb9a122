/*
 * Each test starts with Start.fresh(), which resets the StubServer, clears App's current user and
 * token, and clears the stored user. The test then drives Login and each screen it opens by typing
 * into fields and clicking views. next and waitNext check that every started activity is the
 * expected one before starting it, and the server's saved data is checked last. answered seeds one
 * user id's SharedPreferences. The tests pair id 3 with STUDENT2, 1 with TEACHER and 2 with
 * STUDENT.
 */
package com.talnetec.immc.start;

import static com.talnetec.immc.start.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.CityChooserActivity;
import com.talnetec.immc.ui.FillInPersonalProfileActivity;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.ProvinceChooserActivity;
import com.talnetec.immc.ui.init.PasswordForgottenActivity;
import com.talnetec.immc.ui.init.PasswordResetActivity;
import com.talnetec.immc.ui.init.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The account screens' jobs from Login: registering, a forgotten password, filling in the profile with a province and city, a hometown not set shown empty. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerWithAVerificationCodeReachesMain() throws Exception {
		StubServer server = fresh();
		LoginActivity login = SignInTest.login();
		type(login, R.id.edt_account, "13900000002");
		type(login, R.id.edt_password, "newpass1");
		click(login, R.id.tv_register);
		RegisterActivity register = next(RegisterActivity.class);

		// The code comes back asynchronously, so the test first waits for the server to record a
		// code for this number, then waits for the screen's field to show exactly that code.
		click(register, R.id.btn_fecth_verify_code);
		waitFor(() -> server.lastVerificationCode("13900000002") != null, "a code sent");
		waitFor(() -> field(register, R.id.edt_verify_code).equals(server.lastVerificationCode("13900000002")), "the code shown");
		type(register, R.id.edt_user_name, "新同学");
		type(register, R.id.edt_password_repeat, "newpass1");
		click(register, R.id.btn_apply_register);
		// waitNext polls until an activity is requested and fails unless it is MainActivity.
		// Register finishing shows it does not stay underneath.
		waitNext(MainActivity.class);
		assertTrue(register.isFinishing());
		assertTrue(server.passwordIs("13900000002", "newpass1"));
		assertEquals("新同学", App.getCurrentUser().getUserName());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneSignsIn() throws Exception {
		StubServer server = fresh();
		// Both flags are stored as false for user id 3, so the later sign-in as STUDENT2 is
		// expected to reach MainActivity without the disclaimer or the profile prompt.
		answered(3, true, true);
		LoginActivity login = SignInTest.login();
		type(login, R.id.edt_account, STUDENT2_MOBILE);
		click(login, R.id.tv_password_forgotten);
		PasswordForgottenActivity forgotten = next(PasswordForgottenActivity.class);
		// The mobile number typed on Login carries over to the forgotten-password screen.
		assertEquals(STUDENT2_MOBILE, field(forgotten, R.id.edt_account));

		click(forgotten, R.id.btn_fecth_verify_code);
		waitFor(() -> field(forgotten, R.id.edt_verify_code).length() > 0, "the code shown");
		click(forgotten, R.id.btn_ok);
		PasswordResetActivity reset = waitNext(PasswordResetActivity.class);
		type(reset, R.id.edt_password, "newpass9");
		type(reset, R.id.edt_password_repeat, "newpass9");
		click(reset, R.id.btn_ok);
		waitFor(reset::isFinishing, "the password reset");
		assertEquals(reset.getString(R.string.reset_password_success), toast());
		// The server is asked about the account id STUDENT2, not the mobile number that was typed.
		assertTrue(server.passwordIs(STUDENT2, "newpass9"));

		// The same Login instance from the start of the test is driven again with the new
		// password.
		signIn(login, STUDENT2, "newpass9");
		waitNext(MainActivity.class);
	}

	@Test
	public void profileAskedForIsFilledInWithAProvinceAndCity() throws Exception {
		StubServer server = fresh();
		// The disclaimer is marked answered, but need_prompt_fill_personal_profile is stored as
		// true, so signing in as TEACHER is expected to open the profile form instead of
		// MainActivity.
		answered(1, true, false);
		LoginActivity login = SignInTest.login();
		signIn(login, TEACHER, TEACHER_PWD);
		FillInPersonalProfileActivity fill = waitNext(FillInPersonalProfileActivity.class);
		assertTrue(login.isFinishing());

		// tap finds the visible TextView whose text matches exactly, then climbs to the nearest
		// ancestor with a click listener, so the whole hometown row gets the click.
		tap(fill, fill.getString(R.string.personal_profile_perfection_hometown));
		ProvinceChooserActivity provinces = next(ProvinceChooserActivity.class);
		tap(provinces, "江苏");
		CityChooserActivity cities = next(CityChooserActivity.class);
		assertTrue(com.talnetec.immc.AppHost.texts(cities).containsAll(java.util.Arrays.asList("南京", "苏州")));
		tap(cities, "南京");
		// header_right confirms the city. The form should then show province and city joined by
		// one space.
		click(cities, R.id.header_right);
		assertTrue(com.talnetec.immc.AppHost.texts(fill).toString(), com.talnetec.immc.AppHost.texts(fill).contains("江苏 南京"));

		click(fill, R.id.header_right);
		waitNext(MainActivity.class);
		// The server keeps province and city as separate fields of the user.
		assertEquals("江苏", server.user(TEACHER).get("province").getAsString());
		assertEquals("南京", server.user(TEACHER).get("city").getAsString());
	}

	@Test
	public void aHometownNotSetIsShownEmpty() throws Exception {
		fresh();
		answered(2, true, false);
		signIn(SignInTest.login(), STUDENT, STUDENT_PWD);
		FillInPersonalProfileActivity fill = waitNext(FillInPersonalProfileActivity.class);
		View label = withText(fill.getWindow().getDecorView(), fill.getString(R.string.personal_profile_perfection_hometown));
		// The value TextView is looked up inside the label's parent row, and an unset hometown
		// must show an empty string.
		assertEquals("", ((TextView) ((View) label.getParent()).findViewById(R.id.tv_personal_profile_perfection_value)).getText().toString());
	}
}

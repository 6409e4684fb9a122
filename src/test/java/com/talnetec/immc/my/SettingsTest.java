/*
 * Tests the settings screen reached from the My tab: sending feedback, the About screen with the
 * user agreement, and signing out. openSettings is the shared step: a click on tv_settings, then
 * the next started activity taken as MySettingActivity. Each test sets up the server and logs in
 * as the student first.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.setting.AboutActivity;
import com.talnetec.immc.ui.my.setting.FeedBackActivity;
import com.talnetec.immc.ui.my.setting.MySettingActivity;
import com.talnetec.immc.ui.my.setting.UserAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** Jobs of the settings screen (My tab, settings): feedback, About with the user agreement, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static MySettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.tv_settings).performClick();
		AppHost.settle();
		return next(main, MySettingActivity.class);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		StubServer server = server();
		login(STUDENT, STUDENT_PWD);
		MySettingActivity settings = openSettings(openMyTab());
		tap(settings, settings.getString(R.string.feedback));
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);

		EditText content = (EditText) feedback.findViewById(R.id.edt_feedback_content);
		// Whitespace only counts as empty. It brings the feedback_text_null toast, and nothing is
		// stored for the user.
		content.setText("   ");
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		AppHost.settle();
		assertEquals(feedback.getString(R.string.feedback_text_null), lastToast());
		assertTrue(server.ideasOf(STUDENT).isEmpty());

		// The trailing space is typed on purpose. The server must receive the text without it.
		content.setText("课表页面希望能显示教室 ");
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		// The success toast is read after the screen finishes, for up to 10 seconds.
		waitFor(feedback::isFinishing, 10000, "the feedback sent");
		assertEquals(feedback.getString(R.string.feedback_success), lastToast());
		assertEquals(List.of("课表页面希望能显示教室"), server.ideasOf(STUDENT));
	}

	@Test
	public void aboutShowsTheVersionAndTheUserAgreement() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		MySettingActivity settings = openSettings(openMyTab());
		tap(settings, settings.getString(R.string.about));
		AboutActivity about = next(settings, AboutActivity.class);
		// The version line must equal current_version formatted with "1.0". All shown texts form
		// the failure message.
		assertTrue(AppHost.texts(about).toString(),
				AppHost.texts(about).contains(about.getString(R.string.current_version, "1.0")));

		about.findViewById(R.id.tv_user_agreement).performClick();
		AppHost.settle();
		UserAgreementActivity agreement = next(about, UserAgreementActivity.class);
		// Both placeholders are replaced in the template, and the result must match one shown text
		// exactly.
		String expected = agreement.getString(R.string.user_agreement_msg)
				.replace("APP_NAME", agreement.getString(R.string.user_agreement_app_name))
				.replace("CAMPUS_NAME", agreement.getString(R.string.user_agreement_campus_name));
		List<String> shown = AppHost.texts(agreement);
		assertTrue(shown.contains(agreement.getString(R.string.user_agreement_title)));
		assertTrue(shown.toString(), shown.contains(expected));
	}

	@Test
	public void signingOutLandsOnLogin() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		MySettingActivity settings = openSettings(main);
		settings.findViewById(R.id.btn_logout).performClick();
		AppHost.settle();
		assertEquals(settings.getString(R.string.confirm_logout), dialogMessage());
		tapDialog(true);

		// Signing out finishes both the settings screen and Main.
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		// Main is passed only for the name. next reads the application-wide queue whichever
		// activity is given.
		LoginActivity login = next(main, LoginActivity.class);
		assertTrue(login.findViewById(R.id.btn_login).isShown());
	}
}

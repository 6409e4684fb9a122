/*
 * Checks editing the profile. Each field is changed on its own screen and comes back to the detail
 * screen only through back and its result. Nothing reaches the server until the user leaves the
 * detail screen and confirms the save dialog. The second test shows that the save question depends
 * on the values differing from the starting ones, not on whether edits happened. A restart is
 * modelled by finishing Main, logging in again and reopening the My tab.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.MyDetailInfoActivity;
import com.talnetec.immc.ui.my.MyEmailSettingActivity;
import com.talnetec.immc.ui.my.MyNameSettingActivity;
import com.talnetec.immc.ui.my.MySexSettingActivity;
import com.talnetec.immc.ui.my.MySignSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Jobs: the user changes the name, sex, signature and e-mail of the profile; each is kept. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	@Test
	public void nameSexSignatureAndEmailAreSavedAndSeenAgainAfterARestart() throws Exception {
		StubServer server = server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		tap(main, main.getString(R.string.personal_profile));
		MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
		String name = detail.getString(R.string.my_name);
		assertEquals("李同学", rowValue(detail, name));

		// an empty name is refused: the old one stays
		tap(detail, name);
		MyNameSettingActivity nameScreen = next(detail, MyNameSettingActivity.class);
		((EditText) nameScreen.findViewById(R.id.edt_my_name)).setText("  ");
		back(detail, nameScreen);
		assertEquals("李同学", rowValue(detail, name));

		tap(detail, name);
		nameScreen = next(detail, MyNameSettingActivity.class);
		((EditText) nameScreen.findViewById(R.id.edt_my_name)).setText("李明明");
		// The new name reaches the detail row only through the name screen's result. There is no
		// save button on that screen.
		back(detail, nameScreen);
		assertEquals("李明明", rowValue(detail, name));

		tap(detail, detail.getString(R.string.my_sex));
		MySexSettingActivity sexScreen = next(detail, MySexSettingActivity.class);
		// 李同学 is male: the mark is on 男
		assertEquals(android.view.View.VISIBLE, sexScreen.findViewById(R.id.iv_male).getVisibility());
		// The female choice is made by tapping its row, and back carries it to the detail screen.
		sexScreen.findViewById(R.id.ll_female).performClick();
		back(detail, sexScreen);
		assertEquals(detail.getString(R.string.female), rowValue(detail, detail.getString(R.string.my_sex)));

		tap(detail, detail.getString(R.string.my_signature));
		MySignSettingActivity signScreen = next(detail, MySignSettingActivity.class);
		((EditText) signScreen.findViewById(R.id.edt_my_signature)).setText("好好学习，天天向上");
		back(detail, signScreen);

		tap(detail, detail.getString(R.string.my_email));
		MyEmailSettingActivity emailScreen = next(detail, MyEmailSettingActivity.class);
		((EditText) emailScreen.findViewById(R.id.edt_my_email)).setText("liming@example.edu ");
		// A trailing space is typed. Both the row and the stored value are expected without it.
		back(detail, emailScreen);
		assertEquals("liming@example.edu", rowValue(detail, detail.getString(R.string.my_email)));

		// leaving asks whether to save the changes; saving sends them
		detail.onBackPressed();
		AppHost.settle();
		assertEquals(detail.getString(R.string.user_info_has_changed), dialogMessage());
		tapDialog(true);
		// The server is read only after the screen finishes, which follows the confirmed save. The
		// wait gives up after 10 seconds.
		waitFor(detail::isFinishing, 10000, "the profile saved");

		JsonObject stored = server.user(STUDENT);
		assertEquals("李明明", stored.get("username").getAsString());
		// The server records the female choice as 0.
		assertEquals(0, stored.get("sex").getAsInt());
		assertEquals("好好学习，天天向上", stored.get("mood").getAsString());
		assertEquals("liming@example.edu", stored.get("email").getAsString());

		// a restart: a new login and the My tab again
		main.finish();
		login(STUDENT, STUDENT_PWD);
		main = openMyTab();
		assertEquals("李明明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("好好学习，天天向上", ((TextView) main.findViewById(R.id.tv_summary)).getText().toString());
		tap(main, main.getString(R.string.personal_profile));
		detail = next(main, MyDetailInfoActivity.class);
		assertEquals("李明明", rowValue(detail, name));
		assertEquals(detail.getString(R.string.female), rowValue(detail, detail.getString(R.string.my_sex)));
		assertEquals("好好学习，天天向上", rowValue(detail, detail.getString(R.string.my_signature)));
		assertEquals("liming@example.edu", rowValue(detail, detail.getString(R.string.my_email)));
	}

	@Test
	public void aNameChangedAndChangedBackNeedsNoSave() throws Exception {
		StubServer server = server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		tap(main, main.getString(R.string.personal_profile));
		MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
		String name = detail.getString(R.string.my_name);

		tap(detail, name);
		MyNameSettingActivity nameScreen = next(detail, MyNameSettingActivity.class);
		((EditText) nameScreen.findViewById(R.id.edt_my_name)).setText("李明明");
		back(detail, nameScreen);
		tap(detail, name);
		nameScreen = next(detail, MyNameSettingActivity.class);
		((EditText) nameScreen.findViewById(R.id.edt_my_name)).setText("李同学");
		back(detail, nameScreen);
		// After two edits the row holds the original value again.
		assertEquals("李同学", rowValue(detail, name));

		// nothing is left to save: leaving asks nothing
		detail.onBackPressed();
		AppHost.settle();
		// No dialog appears, and the screen finishes at once.
		assertNull(dialogMessage());
		assertTrue(detail.isFinishing());
		// The server still has the original name because no save was sent.
		assertEquals("李同学", server.user(STUDENT).get("username").getAsString());
	}
}

/*
 * Drives the live-room and temporary-live screens end to end under Robolectric against the server
 * that Live.server() starts. The first test logs in as a student, waits for the room list to load,
 * taps a room and follows the activity it starts. It then logs in as a teacher, writes a small PNG
 * cover and starts the create screen with it. There it checks that a short title is refused by
 * toast, that a valid title opens the recording screen, and that the title then shows in the
 * temporary-live list. The second test checks that the start-time picker writes a 24-hour time
 * into its field.
 */
package com.talnetec.immc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talnetec.immc.live.Live.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity2;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity;
import com.talnetec.immc.ui.home.app.live.temp.TempLiveCreateActivity;
import com.talnetec.immc.ui.home.app.live.temp.TempLiveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: the student lists the live rooms and opens one; the teacher creates a temporary
 * live (a title too short once) and finds it in the list of temporary lives.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	@Test
	public void listAndOpenARoomThenCreateATemporaryLive() throws Exception {
		// Called before login, so every request the test makes has the server to reach.
		Live.server();

		// the student: the rooms, then one of them (see stubs/server/stubserver/live.json)
		login(STUDENT, STUDENT_PWD);
		LiveListActivity list = (LiveListActivity) Home.openApp("直播间");
		// The list fills asynchronously, so both titles are polled for up to 10 s; tapping earlier
		// would find no view to tap.
		waitFor(() -> find(list.getWindow().getDecorView(), "Advanced Mathematics") != null
				&& find(list.getWindow().getDecorView(), "Campus radio") != null, 10000, "the rooms listed");
		tap(find(list.getWindow().getDecorView(), "Advanced Mathematics"));
		// AppHost.follow turns the intent the list started into a running activity, so the room's
		// own views and texts can be inspected.
		Activity room = AppHost.follow(list);
		assertTrue(room instanceof LiveVideoPlayActivity2);
		waitFor(() -> AppHost.texts(room).contains("Advanced Mathematics"), 10000, "the room opened");

		// the teacher: a temporary live, with the cover picked as TempLiveListActivity hands it on
		login(TEACHER, TEACHER_PWD);
		// An 8x8 ARGB PNG in the cache dir is enough for a cover file; it is passed under the
		// "file" extra, the key the create screen reads.
		File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TempLiveCreateActivity create = AppHost.start(TempLiveCreateActivity.class, new Intent().putExtra("file", cover));
		((EditText) create.findViewById(R.id.edt_live_title)).setText("Lab");
		create.findViewById(R.id.tv_create).performClick();
		AppHost.settle();
		// The title "Lab" is refused and only a toast appears; settle() lets the click's posted
		// work run before the latest toast is read.
		assertEquals(create.getString(R.string.live_title_word_less_then_five_prompt), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.edt_live_title)).setText("Physics open class");
		create.findViewById(R.id.tv_create).performClick();
		// A valid title goes to the server, so the test polls until the screen finishes instead of
		// settling once.
		waitFor(create::isFinishing, 10000, "the live created");
		assertEquals(create.getString(R.string.create_live_success), ShadowToast.getTextOfLatestToast());
		// Creating also starts the recording screen; getNextStartedActivity consumes that intent
		// to check its class.
		Intent record = shadowOf(create).getNextStartedActivity();
		assertEquals(LiveVideoRecordActivity.class.getName(), record.getComponent().getClassName());

		Activity temps = Home.openApp("公开课");
		assertEquals(TempLiveListActivity.class, temps.getClass());
		waitFor(() -> find(temps.getWindow().getDecorView(), "Physics open class") != null, 10000, "the temporary live listed");
	}

	@Test
	public void anAfternoonStartTimeShowsOnTheTwentyFourHourClock() throws Exception {
		Live.server();
		login(TEACHER, TEACHER_PWD);
		File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TempLiveCreateActivity create = AppHost.start(TempLiveCreateActivity.class, new Intent().putExtra("file", cover));
		create.findViewById(R.id.edt_live_start_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// A time of 14:30, picked and confirmed, must read "14:30:00": the hour stays in the 0–23
		// range and seconds are written as :00.
		picker.updateTime(14, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals("14:30:00", ((EditText) create.findViewById(R.id.edt_live_start_time)).getText().toString());
	}
}

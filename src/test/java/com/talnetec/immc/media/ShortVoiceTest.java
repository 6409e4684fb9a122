/*
 * Presses the post writer's hold-to-talk button with touch events sent straight to the button,
 * idling the main looper so the recorder's delayed start runs, then checks the toast and that the
 * audio module stays hidden. Each test gets a fresh, signed-in writer from openWriter with the mic
 * bar already open. The cancel test finds the recording's file by comparing the temp cache
 * directory with a listing taken before the press. Every event in a gesture shares the down time t
 * and carries a later event time, so the button sees one continuous press.
 */
package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.ixvaren.android.utils.StorageUtil;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.CreateWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Rules of the voice recorder, from the post writer's "hold to talk" button: a recording released
 * before the recorder's minimum length is dropped (too short); one released above the button is
 * cancelled and its file deleted; one in which the microphone gave nothing is a failure. None
 * attaches a voice.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVoiceTest {

	@Test
	public void aTooShortRecordingIsDropped() throws Exception {
		CreateWeiboActivity writer = openWriter();

		View record = writer.findViewById(R.id.btn_record);
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the button's own space; a positive y keeps the finger from counting
		// as above the button, unlike the -100 of the cancel test.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the recorder starts after 500 ms
		// The release comes 650 ms after the press, about 150 ms after the recorder started, which
		// the test expects to be under the recorder's minimum length.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 10, 5000, 0));
		// Lets the UI work posted by the release run before anything is asserted.
		AppHost.settle();

		assertEquals(writer.getString(R.string.record_duration_too_sort), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, writer.findViewById(R.id.ll_audio_module).getVisibility());
	}

	@Test
	public void aRecordingReleasedAboveTheButtonIsCancelled() throws Exception {
		CreateWeiboActivity writer = openWriter();
		// Names in the temp directory before the press, so the file the recorder creates is the
		// only new one.
		File temp = StorageUtil.getChildDirOfAppRootCache("temp");
		Set<String> before = new HashSet<>(Arrays.asList(temp.list()));

		View record = writer.findViewById(R.id.btn_record);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Looked up after the looper idles, because the file only appears once the recorder has
		// started.
		File voice = newFile(temp, before);
		assertTrue("recording into its file", voice != null && voice.isFile());
		// Moving to y -100 puts the finger above the button, which should bring up the "up to
		// cancel" prompt checked next.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, 10, -100, 0));
		String upToCancel = writer.getString(cn.ixvaren.R.string.up_cancel_send);
		assertTrue(AppHost.texts(writer).contains(upToCancel));
		// The release happens while the finger is still above the button, so this is a cancel and
		// not a send.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, -100, 0));
		AppHost.settle();

		assertFalse("the recording's file is deleted", voice.exists());
		assertEquals(View.GONE, writer.findViewById(R.id.record_voice).getVisibility());
		assertEquals(View.GONE, writer.findViewById(R.id.ll_audio_module).getVisibility());
		// No toast at all: unlike the two other cases, a cancel reports nothing to the user.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordingOfNothingFails() throws Exception {
		CreateWeiboActivity writer = openWriter();

		View record = writer.findViewById(R.id.btn_record);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		long until = System.currentTimeMillis() + 800; // longer than the minimum, but the microphone gives nothing
		// Polls until 800 ms of wall-clock time have passed, and gives up after 3000 ms.
		Media.waitFor(() -> System.currentTimeMillis() > until, 3000, "the user holding the button");
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 5000, 0));
		AppHost.settle();

		// The expected failure text asks the user to open the record permission.
		assertEquals(writer.getString(cn.ixvaren.R.string.msg_record_failure_and_open_record_permission),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, writer.findViewById(R.id.ll_audio_module).getVisibility());
	}

	/** the post writer in the official organization, as Home's "write" opens it, for a signed-in student */
	private static CreateWeiboActivity openWriter() throws Exception {
		Media.fresh();
		Media.login("2017010101", "student123");
		Intent i = new Intent();
		// Organization 1 is the official organization named in the method's comment.
		i.putExtra("organization_id", 1);
		CreateWeiboActivity writer = AppHost.start(CreateWeiboActivity.class, i);
		writer.findViewById(R.id.ll_mic).performClick(); // the hold-to-talk bar, as the user opens it
		AppHost.settle();
		return writer;
	}

	/**
	 * Returns the first file whose name was not in the earlier listing, or null if none is new; if
	 * there are several new files, it returns whichever one listFiles gives first.
	 */
	private static File newFile(File dir, Set<String> before) {
		for (File f : dir.listFiles())
			if (!before.contains(f.getName()))
				return f;
		return null;
	}
}

/*
 * Sends and plays a voice letter in a private conversation under Robolectric. ShadowMediaPlayer is
 * set to report a one-second clip for every source. CommonOperation.sendPersonalLetter opens
 * PersonalLetterListActivity, its audio toggle shows the hold button, and AppHost.speak records
 * through it and returns the bytes spoken. The test then waits for the letter on the server,
 * compares the stored file, and finds the voice row by its one-second length before clicking it to
 * play.
 */
package com.talnetec.immc.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.immc.util.CommonOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/**
 * Job: in a conversation the user holds the voice button, speaks and lets go: the voice is sent (the
 * stand-in keeps it), shows with its length, and a tap plays it back with the playing icon until
 * it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

	@Test
	public void recordedVoiceIsSentShownWithItsLengthAndPlayed() throws Exception {
		Media.fresh();
		Media.login("2017010101", "student123");
		// the media player knows a clip of one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		// "send a message" on 赵同学's page
		Activity page = Robolectric.setupActivity(Activity.class);
		// The other party is user id 3; the blank page activity only serves as the context that
		// starts the chat.
		CommonOperation.sendPersonalLetter(page, new User(3, "赵同学", ""));
		PersonalLetterListActivity chat = (PersonalLetterListActivity) AppHost.follow(page);
		chat.findViewById(R.id.iv_audio).performClick();
		View hold = chat.findViewById(R.id.btn_audio);
		assertEquals(View.VISIBLE, hold.getVisibility());

		byte[] heard = AppHost.speak(hold);

		ListView letters = chat.findViewById(R.id.lv_pl);
		String voiceText = chat.getString(R.string.voice);
		// The voice counts as sent once the server's letter list for the conversation contains the
		// voice label.
		Media.waitFor(() -> AppHost.server().letters(0).contains(voiceText), 15000, "the voice sent");
		byte[] kept = null;
		// If several "voice_" files exist, the last one in iteration order is compared.
		for (Map.Entry<String, byte[]> f : AppHost.server().files().entrySet())
			if (f.getKey().startsWith("voice_"))
				kept = f.getValue();
		assertArrayEquals("the stand-in keeps the voice", heard, kept);
		Media.waitFor(() -> voiceRow(letters) != null, 5000, "the voice shown with its length");

		// Waits for the send queue to empty and for the row's status view to disappear, so the
		// click below reaches a row already marked as sent.
		Media.waitFor(() -> JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().count() == 0
				&& voiceRow(letters) != null
				&& voiceRow(letters).findViewById(R.id.fl_pl_msg_status_view).getVisibility() == View.GONE, 10000,
				"the voice shown as sent");
		AppHost.settle();

		// Clicking the content starts playback; with the one-second clip, the playing icon shows
		// and then returns to the start icon once playback ends.
		voiceRow(letters).findViewById(R.id.content).performClick();
		Media.waitFor(() -> voiceRow(letters) != null
				&& voiceRow(letters).findViewById(R.id.iv_audio_playing).getVisibility() == View.VISIBLE, 10000,
				"the playing icon");
		assertEquals(View.GONE, voiceRow(letters).findViewById(R.id.iv_start_play).getVisibility());
		Media.waitFor(() -> voiceRow(letters) != null
				&& voiceRow(letters).findViewById(R.id.iv_start_play).getVisibility() == View.VISIBLE, 5000,
				"the voice played to its end");
		assertEquals(View.GONE, voiceRow(letters).findViewById(R.id.iv_audio_playing).getVisibility());
	}

	/** the row of the voice one second long, or null */
	private static View voiceRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView d = list.getChildAt(i).findViewById(R.id.tv_audio_durantion);
			if (d != null && "1\"".equals(d.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}
}

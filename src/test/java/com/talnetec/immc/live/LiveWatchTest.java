/*
 * Tests watching through the student's screens, while a second Device acts as the teacher by
 * calling the server's APIs directly. Each stream is made playable by registering its URL with
 * ShadowMediaPlayer before a player opens it, because Robolectric's player only plays data sources
 * it has been told about. openRoom and openTempLive go from a home app list to a screen through
 * AppHost.follow. tab finds a fragment's view by class, and holds searches that view for visible
 * text; the waits poll the two together until data from the server or the broker shows up.
 */
package com.talnetec.immc.live;

import static com.talnetec.immc.live.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.AppHost.Device;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity1;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity2;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.live.fragment.TabCoursewareFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabInteractiveClassroomFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabStudentFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabTeacherSayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

/**
 * Jobs: watching a live and its recap (pause and go on), a room's coursewares, students
 * and teacher's words with the danmaku switch, and the room's interaction: the student's message
 * sent (an empty one refused), another user's arriving through the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

	@Test
	public void watchesALiveThenItsRecapPausingAndGoingOn() throws Exception {
		Live.server();
		Device teacher = new Device(TEACHER, TEACHER_PWD);
		// create returns the new live as JSON; the publish URL is base_url, a slash and
		// publish_name, and only its prefix is asserted.
		JsonObject live = teacher.call("LiveApi", "create", "title", "Physics open class").getAsJsonObject();
		String id = live.get("id").getAsString();
		String url = live.get("base_url").getAsString() + "/" + live.get("publish_name").getAsString();
		assertTrue(url, url.startsWith("rtmp://127.0.0.1:1935/live/"));
		teacher.call("LiveApi", "start", "id", id);
		// Robolectric's player plays what it is told of: the stand-in's stream, an hour long
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));

		login(STUDENT, STUDENT_PWD);
		Activity playing = openTempLive("Physics open class");
		// While the live is started, its entry opens LiveVideoPlayActivity1; iv_live_icon must be
		// hidden once the video plays.
		assertEquals(LiveVideoPlayActivity1.class, playing.getClass());
		IjkVideoView video = playing.findViewById(R.id.videoview);
		waitFor(video::isPlaying, 10000, "the live playing");
		assertEquals(View.GONE, playing.findViewById(R.id.iv_live_icon).getVisibility());

		// the teacher pauses: the student watches the recap, pauses it and goes on
		teacher.call("LiveApi", "pause", "id", id);
		Activity recap = openTempLive("Physics open class");
		assertEquals(PlayVideoActivity.class, recap.getClass());
		assertEquals(url, recap.getIntent().getStringExtra("url"));
		IjkVideoView recapVideo = recap.findViewById(R.id.videoview);
		waitFor(recapVideo::isPlaying, 10000, "the recap playing");
		View playPause = recap.findViewById(tv.danmaku.ijk.media.player.R.id.iv_play_and_pause);
		// Each click toggles playback and is asserted at once with no wait: the first click stops
		// it and the second resumes it.
		playPause.performClick();
		assertFalse(recapVideo.isPlaying());
		playPause.performClick();
		assertTrue(recapVideo.isPlaying());
	}

	@Test
	public void playsTheRoomsVideoAndReadsItsCoursewaresStudentsAndTeachersWordsAndSwitchesDanmaku() throws Exception {
		Live.server();
		Device teacher = new Device(TEACHER, TEACHER_PWD);
		// Published before the student opens the room, so the teacher's-words tab has something to
		// show when it loads.
		teacher.call("TeachingApi", "publish", "live_room_id", "1", "content", "Read chapter two");
		teacher.call("LiveApi", "start", "id", "1"); // the room is live
		// the room's stream, a setting that names the stand-in's: Robolectric's player is told of it
		String stream = RuntimeEnvironment.getApplication().getString(R.string.live_stream_url);
		assertTrue(stream, stream.startsWith("rtmp://127.0.0.1:1935/"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		login(STUDENT, STUDENT_PWD);
		LiveVideoPlayActivity2 room = openRoom();
		IjkVideoView video = room.findViewById(R.id.videoview);
		waitFor(video::isPlaying, 10000, "the room's video playing");

		// Tabs are picked by their labels. A tab's fragment view may not exist yet, in which case
		// tab() returns null and holds() false, so each check polls.
		tap(find(room.getWindow().getDecorView(), room.getString(R.string.teacher_say)));
		waitFor(() -> holds(tab(room, TabTeacherSayFragment.class), "Read chapter two"), 10000, "the teacher's words");
		tap(find(room.getWindow().getDecorView(), room.getString(R.string.courseware)));
		waitFor(() -> holds(tab(room, TabCoursewareFragment.class), "chapter1.pdf"), 10000, "the coursewares");
		tap(find(room.getWindow().getDecorView(), room.getString(R.string.student)));
		waitFor(() -> holds(tab(room, TabStudentFragment.class), STUDENT_NAME), 10000, "the students");

		// the danmaku switch of the player's controller hides and shows them
		View danmaku = room.findViewById(R.id.sv_danmaku);
		// sv_danmaku belongs to the room's layout, while the switch sits in the player library's
		// controller layout, hence that library's R.
		View danmakuSwitch = room.findViewById(tv.danmaku.ijk.media.player.R.id.iv_danmaku);
		danmakuSwitch.performClick();
		assertEquals(View.GONE, danmaku.getVisibility());
		danmakuSwitch.performClick();
		assertEquals(View.VISIBLE, danmaku.getVisibility());
	}

	@Test
	public void sendsAMessageAndHearsAnotherUsers() throws Exception {
		Live.server();
		// The teacher's reply later in this test reaches the student only through the broker, so
		// it must be running first.
		ensureBroker();
		login(STUDENT, STUDENT_PWD);
		LiveVideoPlayActivity2 room = openRoom();
		EditText input = room.findViewById(R.id.edt_content);

		// nothing typed: refused
		room.findViewById(R.id.btn_send).performClick();
		AppHost.settle();
		assertEquals(room.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());

		input.setText("Is there homework?");
		room.findViewById(R.id.btn_send).performClick();
		waitFor(() -> holds(tab(room, TabInteractiveClassroomFragment.class), "Is there homework?"), 10000, "the message shown");
		// A successful send clears the input; the message is then also checked on the server
		// through the room's public timeline, read as the teacher.
		assertEquals("", input.getText().toString());
		Device teacher = new Device(TEACHER, TEACHER_PWD);
		boolean stored = false;
		for (JsonElement e : teacher.call("TeachingApi", "public_timeline", "live_room_id", "1").getAsJsonArray())
			stored |= "Is there homework?".equals(e.getAsJsonObject().get("content").getAsString());
		assertTrue(stored);

		// the teacher answers; it reaches the student through the broker (the room's list is not
		// read again). The student's connection may still be on its way: asked again until heard.
		for (int i = 0; i < 8 && !holds(tab(room, TabInteractiveClassroomFragment.class), "Chapter two, exercises 1-3"); i++) {
			teacher.call("TeachingApi", "publish", "live_room_id", "1", "content", "Chapter two, exercises 1-3");
			try {
				waitFor(() -> holds(tab(room, TabInteractiveClassroomFragment.class), "Chapter two, exercises 1-3"), 2500, "");
			} catch (AssertionError notYet) {
				// asked again
			}
		}
		assertTrue(holds(tab(room, TabInteractiveClassroomFragment.class), "Chapter two, exercises 1-3"));
	}

	/** The student opens room 1 from the room list, as LiveRoomAdapter starts it. */
	private static LiveVideoPlayActivity2 openRoom() {
		LiveListActivity list = (LiveListActivity) Home.openApp("直播间");
		waitFor(() -> find(list.getWindow().getDecorView(), "Advanced Mathematics") != null, 10000, "the rooms");
		tap(find(list.getWindow().getDecorView(), "Advanced Mathematics"));
		return (LiveVideoPlayActivity2) AppHost.follow(list);
	}

	/** The temporary lives' list, then the live titled title, as TempLiveVideoAdapter opens it. */
	private static Activity openTempLive(String title) {
		Activity temps = Home.openApp("公开课");
		waitFor(() -> find(temps.getWindow().getDecorView(), title) != null, 10000, "the live listed");
		tap(find(temps.getWindow().getDecorView(), title));
		return AppHost.follow(temps);
	}

	/** The view of the room's tab fragment of class cls, once created. */
	private static View tab(FragmentActivity room, Class<? extends Fragment> cls) {
		// Returns the first fragment that is an instance of cls; null when none is attached, or
		// the fragment's view when it has been created (null before that).
		for (Fragment f : room.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		return null;
	}

	/** Whether a visible text under v contains part. */
	private static boolean holds(View v, String part) {
		// A null or hidden subtree counts as not holding the text, so a tab that is not on screen
		// never matches.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return false;
		// Substring match, so a row that adds a name or time around the message still counts.
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(part))
			return true;
		// Depth-first over the children, stopping at the first match.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (holds(((ViewGroup) v).getChildAt(i), part))
					return true;
		return false;
	}
}

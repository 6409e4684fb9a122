package com.talnetec.immc.live;

import static com.talnetec.immc.live.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.AppHost.Device;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity1;

import cn.ixvaren.livestream.LiveStreamManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Job: the teacher broadcasts room 1 from the camera. Robolectric's camera (a back and a
 * front one, 640x480 previews) gives the frames through the preview callback that VideoCapturer
 * sets, its microphone the sound (at a microphone's pace); Robolectric's MediaCodec (its pass-through codec, with buffers the size of a frame)
 * encodes them; the RTMP stand-in takes what the publisher sends. The screen shows the live's
 * clock; leaving it pauses the live, stops the broadcast and closes the room's messaging connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
	private static final int W = 640, H = 480;

	@Test
	public void broadcastsFromTheCameraShowsItsClockAndStops() throws Exception {
		StubServer s = Live.server();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(W * H * 3 / 2, W * H * 3 / 2, (in, out) -> out.put(in)));
		// the sound's codec gives less than it takes, as AAC does (the encoder keeps 1 KB of it a call)
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			ByteBuffer part = in.duplicate();
			part.limit(part.position() + Math.min(part.remaining(), 256));
			out.put(part);
		}));
		// Robolectric's microphone, at the pace of one: 44.1 kHz, 16-bit mono
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(Math.max(1, sizeInBytes * 1000L / 88200));
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInBytes;
			}
		});
		login(TEACHER, TEACHER_PWD);

		// the teacher's own room opens the broadcasting screen
		LiveListActivity list = (LiveListActivity) Home.openApp("直播间");
		waitFor(() -> find(list.getWindow().getDecorView(), "Advanced Mathematics") != null, 10000, "the rooms");
		tap(find(list.getWindow().getDecorView(), "Advanced Mathematics"));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveVideoRecordActivity1.class.getName(), open.getComponent().getClassName());
		ActivityController<LiveVideoRecordActivity1> c = Robolectric.buildActivity(LiveVideoRecordActivity1.class, open).setup();
		LiveVideoRecordActivity1 record = c.get();
		AppHost.settle();

		// "begin": the window makes the preview's surface, the camera opens and its frames come
		tap(find(record.getWindow().getDecorView(), record.getString(R.string.begin_live)));
		SurfaceView surface = record.findViewById(R.id.surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			cb.surfaceCreated(holder);
		waitFor(() -> ShadowToast.showedToast(record.getString(R.string.live_started)), 15000, "the live started");
		assertEquals(View.GONE, record.findViewById(R.id.prompt_view).getVisibility());

		String publishName = publishNameOfRoom1();
		Camera camera = (Camera) field(field(field(record, "liveStreamManager"), LiveStreamManager.class, "mCamera"), "mCamera");
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 0x10);
		long until = System.currentTimeMillis() + 15000;
		while (s.rtmpVideoFrames(publishName) < 3 && System.currentTimeMillis() < until) {
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(60); // the capturer keeps a frame each 50 ms
		}
		assertTrue("video frames at the RTMP stand-in", s.rtmpVideoFrames(publishName) >= 3);
		assertTrue(s.rtmpPublishing(publishName));
		waitFor(() -> liveStatusOfRoom1() == 3, 10000, "the live started at the server");
		// the clock runs in the header in place of the room's name
		TextView header = record.findViewById(R.id.tv_header_center);
		waitFor(() -> String.valueOf(header.getText()).matches("[0-9:]+"), 10000, "the live's clock");

		// leaving: asked first, then the live is paused and the broadcast stopped
		record.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(record.isFinishing());
		c.pause().stop().destroy();
		waitFor(() -> !s.rtmpPublishing(publishName), 10000, "the broadcast stopped");
		Thread messaging = (Thread) field(field(record, "helper"), "mqttConnectionTryingThread");
		waitFor(() -> !messaging.isAlive(), 10000, "the room's messaging connection closed");
		waitFor(() -> liveStatusOfRoom1() == 2, 10000, "the live paused at the server");
		assertFalse(s.rtmpPublishing(publishName));
	}

	@After
	public void quietMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static JsonObject room1() throws Exception {
		for (JsonElement e : new Device(TEACHER, TEACHER_PWD).call("LiveApi", "getList", "is_my", "1").getAsJsonArray())
			if ("1".equals(e.getAsJsonObject().get("id").getAsString()))
				return e.getAsJsonObject();
		throw new AssertionError("room 1 not listed");
	}

	private static String publishNameOfRoom1() throws Exception {
		return room1().get("publish_name").getAsString();
	}

	private static int liveStatusOfRoom1() {
		try {
			return room1().get("live_status").getAsInt();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		return field(o, o.getClass(), name);
	}

	private static Object field(Object o, Class<?> declaring, String name) throws ReflectiveOperationException {
		Field f = declaring.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

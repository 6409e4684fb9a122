/*
 * Runs the post writer's video path end to end under Robolectric. A shadow device is set up first:
 * mounted storage, a back camera and a camcorder profile. Then CreateWeiboActivity is opened, the
 * second item of its add dialog is chosen, and the test follows into VideoRecordActivity. The test
 * itself writes bytes, metadata and a frame for the clip file the camera screen names by the
 * minute, and it must do so before stop is pressed so the preview can be built. The camera's
 * result intent is handed back to the writer with receiveResult, and the attachment row and the
 * server's copy are checked.
 */
package com.talnetec.immc.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.StorageUtil;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.util.ui.video.VideoInFolder;
import com.talnetec.immc.util.ui.video.VideoRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Job: in the post writer, "Record video" opens the camera screen; the user records a short clip,
 * stops, and takes it: the clip comes back to the writer, is uploaded to the stand-in and shows
 * among the post's attachments with its play button.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

	@Test
	public void recordedVideoIsTakenIntoThePost() throws Exception {
		Media.fresh();
		Media.login("2017010101", "student123");
		// the device: its storage mounted, a back camera and its camcorder profile
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Camera 0 gets a high-quality profile: MPEG-4, H.264 at 640x480, AAC audio.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
						MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));

		Intent i = new Intent();
		i.putExtra("organization_id", 1);
		CreateWeiboActivity writer = AppHost.start(CreateWeiboActivity.class, i);
		writer.findViewById(R.id.ll_add_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Record video"
		// Peeked before follow consumes it, because receiveResult needs this exact request later.
		Intent toCamera = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity next = AppHost.follow(writer);
		assertTrue(next instanceof VideoRecordActivity);
		VideoRecordActivity camera = (VideoRecordActivity) next;

		// the clip the camera records goes to the media cache, named by the minute it starts
		Set<File> clips = new LinkedHashSet<>();
		// The name is taken once before and once after the start click. If the minute changes
		// between them, both names stay in the set; otherwise the LinkedHashSet keeps one. Either
		// way the file the camera uses gets written.
		clips.add(clipNamedNow());
		camera.findViewById(R.id.iv_start_or_stop).performClick();
		clips.add(clipNamedNow());
		// 4096 bytes of b*31 cut to a byte give a pattern that is not all equal, so comparing them
		// with the upload below checks the content byte for byte.
		byte[] recorded = new byte[4096];
		for (int b = 0; b < recorded.length; b++)
			recorded[b] = (byte) (b * 31);
		for (File clip : clips) {
			try (FileOutputStream out = new FileOutputStream(clip)) {
				out.write(recorded);
			}
			// Each candidate is described as 64x48 and 2000 ms long, with a frame at 1,000,000
			// microseconds (one second), which is where the preview picture is read from.
			ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
			ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
			ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
			ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		}
		TextView time = camera.findViewById(R.id.tv_record_time);
		// The time display counts down: two seconds into recording it reads "00:58".
		Media.waitFor(() -> "00:58".equals(time.getText().toString()), 5000, "two seconds recorded");

		camera.findViewById(R.id.iv_start_or_stop).performClick();
		Media.waitFor(() -> camera.findViewById(R.id.iv_video_preview_image).getVisibility() == View.VISIBLE, 5000,
				"the clip's preview picture");
		assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_play).getVisibility());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_ok).getVisibility());
		camera.findViewById(R.id.iv_ok).performClick();
		// Waits for the screen to finish, so the result code and intent are final when they are
		// read.
		Media.waitFor(camera::isFinishing, 5000, "the clip taken");
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		VideoInFolder video = (VideoInFolder) result.getSerializableExtra("video_in_folder");
		// The returned path has to be one of the minute-named candidates, which ties the result to
		// the file written above.
		assertTrue(clips.contains(new File(video.getPath())));
		// A thumbnail file with content shows the preview frame was saved to disk, not only shown.
		assertTrue("its preview picture is kept", new File(video.getThumbImagePath()).length() > 0);

		// Delivers the camera's result to the writer as if the started activity had returned,
		// matched by the peeked intent.
		shadowOf(writer).receiveResult(toCamera, Activity.RESULT_OK, result);
		LinearLayout attached = writer.findViewById(R.id.ll_added_pic_container);
		Media.waitFor(() -> attached.getVisibility() == View.VISIBLE && attached.getChildCount() == 1, 10000,
				"the clip among the post's attachments");
		assertEquals(View.VISIBLE, attached.getChildAt(0).findViewById(R.id.iv_play_video).getVisibility());
		byte[] uploaded = null;
		// The server's files are scanned for a key starting with "video_"; if several match, the
		// last one in iteration order wins.
		for (Map.Entry<String, byte[]> f : AppHost.server().files().entrySet())
			if (f.getKey().startsWith("video_"))
				uploaded = f.getValue();
		assertNotNull("the stand-in keeps the clip", uploaded);
		assertArrayEquals(recorded, uploaded);
	}

	private static File clipNamedNow() {
		// The pattern includes a colon and stops at minutes, so every clip started within the same
		// minute gets the same name.
		String name = new SimpleDateFormat("yyyy_MM_dd_HH:mm").format(System.currentTimeMillis());
		return new File(StorageUtil.getMediaCacheDir(), name + ".mp4");
	}
}

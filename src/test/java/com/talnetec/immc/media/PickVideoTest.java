package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.util.ui.video.VideoInFolder;
import com.talnetec.immc.util.ui.video.VideoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: a user picks a video: the folders holding the media store's videos are found, the first
 * opens, the user taps the video and confirms; the video comes back as the screen's result. With
 * no video in the media store nothing is shown to pick.
 */
@RunWith(RobolectricTestRunner.class)
public class PickVideoTest {

	/** the media store: the videos in {@link #video} (none when null), no thumbnails */
	public static class Media extends ContentProvider {
		static String video;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && video != null) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					row[i] = MediaStore.Video.Media._ID.equals(col) ? (Object) 7
							: MediaStore.Video.Media.DURATION.equals(col) ? (Object) 15000L
							: MediaStore.Video.Media.DISPLAY_NAME.equals(col) ? new File(video).getName() : video;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void videoFromTheFoldersFoundIsPicked() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Movies");
		dir.mkdirs();
		File clip = new File(dir, "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[2048]);
		}
		Media.video = clip.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		VideoSelectActivity select = AppHost.start(VideoSelectActivity.class, new Intent());
		assertEquals("Movies", ((TextView) select.findViewById(R.id.tv_header_center_text)).getText().toString());
		GridView grid = select.findViewById(R.id.gv_videos);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		VideoInFolder video = (VideoInFolder) shadowOf(select).getResultIntent().getSerializableExtra("video_in_folder");
		assertEquals(clip.getAbsolutePath(), video.getPath());
		assertEquals("clip.mp4", video.getName());
		assertEquals(15000L, video.getDuration());
	}

	@Test
	public void noVideoFoundLeavesNothingToPick() {
		Media.video = null;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		VideoSelectActivity select = AppHost.start(VideoSelectActivity.class, new Intent());
		assertEquals(View.GONE, select.findViewById(R.id.btn_back).getVisibility());
		assertEquals(0, ((ListView) select.findViewById(R.id.lv_video_folders)).getAdapter().getCount());
		assertEquals(0, ((GridView) select.findViewById(R.id.gv_videos)).getAdapter().getCount());
	}
}

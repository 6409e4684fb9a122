/*
 * Tests VideoSelectActivity, which reads videos from the media store, groups them by folder and
 * opens one folder's grid. Media serves each path in its static videos list as a row, and clip()
 * writes real files so the paths exist on disk. The first test picks the only clip through a
 * confirm dialog and reads the serialized VideoInFolder back from the result. The second shows
 * that an empty store leaves both lists empty and hides the back button. The third checks folder
 * order and counts, and that a path with no file is skipped.
 */
package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.talnetec.immc.MediaStoreStandIn;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ixvaren.android.utils.StorageUtil;

/**
 * Job: a user picks a video: the folders holding the media store's videos are found, the first
 * opens, the user taps the video and confirms; the video comes back as the screen's result. With
 * no video in the media store nothing is shown to pick. Rule: videos are grouped by the folder
 * that holds them, the app's own recordings first; a video whose file is gone is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class PickVideoTest {

	/** the media store: the videos in {@link #videos}, newest first, no thumbnails */
	public static class Media extends MediaStoreStandIn {
		/**
		 * Static so each test can set it before Robolectric creates the provider; each test
		 * replaces it rather than adding to it.
		 */
		static List<String> videos = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Only the external video URI gets rows; thumbnail and other queries get empty
			// cursors.
			if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
				for (int v = 0; v < videos.size(); v++) {
					String video = videos.get(v);
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						String col = projection[i];
						// _ID is 7 plus the row index, so three videos get 7, 8 and 9. DURATION is
						// always 15000 ms, which the first test reads back, and DISPLAY_NAME is
						// the file name. Any other column, such as the data path, gets the full
						// path.
						row[i] = MediaStore.Video.Media._ID.equals(col) ? (Object) (7 + v)
								: MediaStore.Video.Media.DURATION.equals(col) ? (Object) 15000L
								: MediaStore.Video.Media.DISPLAY_NAME.equals(col) ? new File(video).getName() : video;
					}
					c.addRow(row);
				}
			return c;
		}
	}

	@Test
	public void videoFromTheFoldersFoundIsPicked() throws Exception {
		File clip = clip("Movies", "clip.mp4");
		Media.videos = Arrays.asList(clip.getAbsolutePath());
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		VideoSelectActivity select = AppHost.start(VideoSelectActivity.class, new Intent());
		// The header names the opened folder, here the only one there is.
		assertEquals("Movies", ((TextView) select.findViewById(R.id.tv_header_center_text)).getText().toString());
		GridView grid = select.findViewById(R.id.gv_videos);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping the video opens a confirm dialog; its positive button accepts the video and
		// finishes the screen with the result.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result extra "video_in_folder" holds a Serializable VideoInFolder built from the
		// store's row: path, name and the 15000 ms duration.
		VideoInFolder video = (VideoInFolder) shadowOf(select).getResultIntent().getSerializableExtra("video_in_folder");
		assertEquals(clip.getAbsolutePath(), video.getPath());
		assertEquals("clip.mp4", video.getName());
		assertEquals(15000L, video.getDuration());
	}

	@Test
	public void noVideoFoundLeavesNothingToPick() {
		Media.videos = new ArrayList<>();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		VideoSelectActivity select = AppHost.start(VideoSelectActivity.class, new Intent());
		// With nothing found, the folder list and the grid both have zero entries and the back
		// button is gone.
		assertEquals(View.GONE, select.findViewById(R.id.btn_back).getVisibility());
		assertEquals(0, ((ListView) select.findViewById(R.id.lv_video_folders)).getAdapter().getCount());
		assertEquals(0, ((GridView) select.findViewById(R.id.gv_videos)).getAdapter().getCount());
	}

	@Test
	public void videosAreGroupedByTheirFolderTheAppsRecordingsFirst() throws Exception {
		// A file in StorageUtil.getMediaCacheDir() counts as the app's own recording; its folder
		// must open first even though it is third in the store's rows.
		File recorded = new File(StorageUtil.getMediaCacheDir(), "2026_05_01_09:30.mp4");
		// An empty file is enough here, since it only has to exist.
		new FileOutputStream(recorded).close();
		// This path is never created, so the "Gone" folder must not appear: 3 folders are
		// expected, not 4.
		String gone = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Gone/lost.mp4").getAbsolutePath();
		Media.videos = Arrays.asList(clip("Movies", "a.mp4").getAbsolutePath(), clip("DCIM", "b.mp4").getAbsolutePath(),
				recorded.getAbsolutePath(), gone, clip("DCIM", "c.mp4").getAbsolutePath());
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		VideoSelectActivity select = AppHost.start(VideoSelectActivity.class, new Intent());
		String cacheFolder = StorageUtil.getMediaCacheDir().getName();
		assertEquals("the app's recordings open first", cacheFolder,
				((TextView) select.findViewById(R.id.tv_header_center_text)).getText().toString());
		assertEquals(1, ((GridView) select.findViewById(R.id.gv_videos)).getAdapter().getCount());

		// Back leads from the grid to the folder list.
		select.findViewById(R.id.btn_back).performClick();
		ListView folders = select.findViewById(R.id.lv_video_folders);
		assertEquals(View.VISIBLE, folders.getVisibility());
		assertEquals(3, folders.getAdapter().getCount());
		// Recordings come first, then Movies, then DCIM; Movies before DCIM shows the order is not
		// alphabetical. DCIM counts b.mp4 and c.mp4, and the count labels are compared exactly as
		// the app formats them.
		String[][] expected = { { cacheFolder, "1个视频" }, { "Movies", "1个视频" }, { "DCIM", "2个视频" } };
		for (int i = 0; i < 3; i++) {
			View row = folders.getAdapter().getView(i, null, folders);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tv_image_count)).getText().toString());
		}
		// Item 2 is DCIM; opening it puts its name in the header and its two videos in the grid.
		folders.performItemClick(folders.getAdapter().getView(2, null, folders), 2, 2);
		assertEquals("DCIM", ((TextView) select.findViewById(R.id.tv_header_center_text)).getText().toString());
		assertEquals(2, ((GridView) select.findViewById(R.id.gv_videos)).getAdapter().getCount());
	}

	/**
	 * Creates the folder under the external cache, then writes 2048 zero bytes so the file exists
	 * with a non-zero length.
	 */
	private static File clip(String folder, String name) throws IOException {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), folder);
		dir.mkdirs();
		File clip = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[2048]);
		}
		return clip;
	}
}

/*
 * Tests the library's single-pick-with-crop flow. An 800x600 PNG is written under the external
 * cache, and Media serves it as the media store's only image. Receiver is registered on the
 * default EventBus to capture the crop and pick events. The test follows the picker and then the
 * crop screen through AppHost.follow, saves, and checks that both events name the same cropped
 * file and requester id. The receiver is unregistered in finally so that a failing assert doesn't
 * leave it on the shared bus.
 */
package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.MediaStoreStandIn;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.image.crop.CropImageActivity;
import cn.ixvaren.android.utils.image.crop.event.OnCropImageOkEvent;
import cn.ixvaren.android.utils.image.select.ImageSelectActivity;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Job: a user picks a picture (single, with cropping) from the pictures the media store lists,
 * crops it and saves; the cropped square file comes back (OnCropImageOkEvent) and the picker hands
 * it on as the picked image.
 */
@RunWith(RobolectricTestRunner.class)
public class CropPictureTest {

	/** the media store: one picture */
	public static class Media extends MediaStoreStandIn {
		/**
		 * Static because Robolectric builds the provider instance itself; the test sets the path
		 * before setupContentProvider, and null means an empty store.
		 */
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the columns asked for, so any projection the picker uses is
			// answered.
			MatrixCursor c = new MatrixCursor(projection);
			// Only the external images URI gets a row; every other query gets an empty cursor.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && picture != null) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? 1 : picture;
				c.addRow(row);
			}
			return c;
		}
	}

	public static class Receiver {
		/**
		 * Each field holds the last event of its type and stays null until one is posted.
		 */
		OnCropImageOkEvent cropped;
		OnSelectImageSingleEvent picked;

		@Subscribe
		public void onCropped(OnCropImageOkEvent e) {
			cropped = e;
		}

		@Subscribe
		public void onPicked(OnSelectImageSingleEvent e) {
			picked = e;
		}
	}

	@Test
	public void pickedPictureIsCroppedAndComesBack() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "DCIM/Camera");
		dir.mkdirs();
		File picture = new File(dir, "IMG_0001.png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
		Media.picture = picture.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Receiver receiver = new Receiver();
		EventBus.getDefault().register(receiver);
		try {
			Activity host = Robolectric.setupActivity(Activity.class);
			// The true argument asks for cropping; the returned id is matched later against the
			// pick event's requester id.
			long requester = SelectImageUtil.selectImageSingle(host, true);
			Activity select = AppHost.follow(host);
			assertTrue(select instanceof ImageSelectActivity);
			GridView grid = select.findViewById(R.id.gv_images);
			// Position 0 is the camera tile, so the picture is at position 1.
			assertTrue(grid.getAdapter().getCount() >= 2); // the camera tile, then the picture
			grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
			Activity crop = AppHost.follow(select);
			assertTrue(crop instanceof CropImageActivity);
			Bitmap square = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.iv_croup)).getDrawable()).getBitmap();
			// The crop shows a square on the shorter side: 800x600 gives 600x600.
			assertEquals(600, square.getWidth());
			assertEquals(600, square.getHeight());
			crop.findViewById(R.id.btn_save).performClick();
			// settle() runs the save's posted work, so both events are delivered before the
			// asserts.
			AppHost.settle();

			assertNotNull(receiver.cropped);
			File cropped = receiver.cropped.getCropedImage();
			assertTrue(cropped.isFile() && cropped.length() > 0);
			assertTrue(crop.isFinishing());
			assertNotNull(receiver.picked);
			assertEquals(requester, receiver.picked.getRequesterId());
			// The pick event carries the cropped file's path, not the original picture's.
			assertEquals(cropped.getAbsolutePath(), receiver.picked.getImage().getRealPath());
			assertTrue(select.isFinishing());
		} finally {
			EventBus.getDefault().unregister(receiver);
		}
	}
}

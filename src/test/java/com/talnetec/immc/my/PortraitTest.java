/*
 * Checks that picking a photo, cropping it and saving makes it the portrait, both on the server
 * and in App's current user. A ContentProvider subclass registered for the MediaStore authority
 * answers image queries with one row that points to a JPEG the test writes. The flow then goes
 * through the detail screen, the picker and the cropper, each taken with next in the order they
 * start. Finally the test waits for the server's record to get a face.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.MediaStoreStandIn;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.MyDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import cn.ixvaren.android.utils.image.crop.CropImageActivity;
import cn.ixvaren.android.utils.image.select.ImageSelectActivity;
import stubserver.StubServer;

/** Job: the user changes the portrait to an image picked from the phone's pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitTest {

	/** the phone's pictures: one photo in the camera folder */
	public static class Media extends MediaStoreStandIn {
		/**
		 * Static because Robolectric creates the provider itself. The test sets this path before
		 * registering it.
		 */
		static String photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			// Only image-media URIs get the row. Any other query gets an empty cursor with the
			// same two columns.
			if (uri.toString().contains("images/media")) {
				c.addRow(new Object[] { 1, photo });
			}
			return c;
		}
	}

	@Test
	public void aPickedImageBecomesThePortrait() throws Exception {
		StubServer server = server();
		File camera = new File(App.getAppContext().getCacheDir(), "DCIM/Camera");
		camera.mkdirs();
		File photo = new File(camera, "IMG_0001.jpg");
		// The photo is 400 by 300, not square, so the later equal width and height show the crop
		// took effect.
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x33, 0x99, 0xcc));
		g.fillRect(0, 0, 400, 300);
		g.dispose();
		ImageIO.write(img, "jpg", photo);
		Media.photo = photo.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		tap(main, main.getString(R.string.personal_profile));
		MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
		detail.findViewById(R.id.my_photo_ll).performClick();
		AppHost.settle();

		// the picker opens the camera folder; the photo is the cell after the camera's
		ImageSelectActivity picker = next(detail, ImageSelectActivity.class);
		GridView gv = (GridView) picker.findViewById(R.id.gv_images);
		// Position and id are both 1, the cell after the camera's.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		AppHost.settle();
		// a portrait is cropped to a square first
		CropImageActivity crop = next(picker, CropImageActivity.class);
		crop.findViewById(R.id.btn_save).performClick();
		AppHost.settle();

		// Polls the server's record of the user for a face field, for up to 10 seconds.
		waitFor(() -> server.user(STUDENT).has("face"), 10000, "the portrait uploaded");
		JsonObject stored = server.user(STUDENT);
		String face = stored.get("face").getAsString();
		assertTrue(face, face.startsWith("http://127.0.0.1:18080/files/"));
		// the stand-in serves what was uploaded: a square picture
		BufferedImage served;
		try (InputStream in = new URL(face).openStream()) {
			// ImageIO.read returns null for data that is not an image, which the next assertion
			// catches.
			served = ImageIO.read(in);
		}
		assertNotNull(served);
		assertEquals(served.getWidth(), served.getHeight());
		// the app knows the new portrait at once
		assertEquals(face, App.getCurrentUser().getFace());
	}
}

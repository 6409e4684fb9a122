/*
 * Drives the post detail screen and the image browser under Robolectric with native graphics. Each
 * test publishes a post as a teacher through WeiboBiz, switches to a student login, and opens
 * WeiboDetailActivity with the post in its intent. It then clicks a picture found by its index tag
 * and follows the click into ImageBrowserActivity. The zoom/save and QR tests share openInBrowser
 * and longPress, which build touch events by hand and wait for the long-press menu. Saving goes
 * through MediaStoreStandIn, which has to be registered under MediaStore.AUTHORITY before the menu
 * item is clicked; its static saved list is shared between the provider's methods and the test's
 * assertions.
 */
package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.WeiboDetailActivity;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

/**
 * Jobs: in a post with three pictures, tapping the second opens the image browser on it ("2/3"),
 * and paging on shows the third ("3/3"); a post's picture is zoomed (double tap) and saved from the
 * long-press menu into the media store's Pictures folder; a QR code in a picture is read from the
 * same menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPicturesTest {

	/** the device's media store: a picture inserted goes to the Pictures folder, its row keeps the path (DATA) */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Rows are identified by position: insert returns an id equal to the list size after
		 * adding, and file(uri) maps an id back to index id - 1, so the first insert gets id 1 and
		 * index 0. The list is synchronized so that an insert made on another thread and the
		 * test's reads are serialized.
		 */
		static final List<File> saved = Collections.synchronizedList(new ArrayList<File>());

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only the path is recorded here; the bytes arrive later through openFile. mkdirs
			// makes sure the folder exists, so a write-mode open of this path can create the file.
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// The name is always DISPLAY_NAME plus ".jpg", whatever type the caller gives; a
			// missing display name becomes the text "null".
			saved.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg"));
			return ContentUris.withAppendedId(uri, saved.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// parseMode turns the caller's mode string ("w", "rw" and so on) into
			// ParcelFileDescriptor flags, so the app writes straight into the file recorded by
			// insert.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored: every query gives exactly one row
			// holding the id and the recorded file's absolute path in DATA.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { ContentUris.parseId(uri), file(uri).getAbsolutePath() });
			return c;
		}

		private static File file(Uri uri) {
			// An id of 0, or one above the number of inserts, throws IndexOutOfBoundsException
			// rather than returning null.
			return saved.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is stored; every update reports one changed row, so a caller checking the
			// count sees success.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// The file on disk is removed but its list entry stays, so the ids of later inserts
			// never shift onto another file.
			return file(uri).delete() ? 1 : 0;
		}
	}

	@Test
	public void tappedPictureOpensInTheBrowserWithTheOthers() throws Exception {
		Media.fresh();
		Media.login("T1001", "teacher123");
		// Builds a JSON array of three objects, each with a full picture url and a middle
		// thumbnail url numbered 1 to 3; the comma goes before every element except the first.
		StringBuilder pics = new StringBuilder("[");
		for (int i = 1; i <= 3; i++)
			pics.append(i > 1 ? "," : "").append("{\"picurl\":\"http://127.0.0.1:18080/pics/p").append(i)
					.append(".jpg\",\"thumbmiddleurl\":\"http://127.0.0.1:18080/pics/t").append(i).append(".jpg\"}");
		// The post goes to organization 1 with the three-picture array; the other arguments are
		// empty strings or an empty array.
		Weibo w = WeiboBiz.publishWeibo(1, "运动会照片", pics.append("]").toString(), "[]", "", "", "", "");
		// Logging in as the student after publishing means the post is viewed by someone other
		// than its author.
		Media.login("2017010101", "student123");

		Intent i = new Intent();
		i.putExtra("weibo", w);
		WeiboDetailActivity detail = AppHost.start(WeiboDetailActivity.class, i);
		// The index tag counts from zero, so 1 picks the second picture; openInBrowser uses 0 for
		// a post's only picture.
		View second = picture(detail.getWindow().getDecorView(), 1);
		assertNotNull("the post's second picture", second);
		second.performClick();
		Activity browser = AppHost.follow(detail);
		assertTrue(browser instanceof ImageBrowserActivity);

		TextView indicator = browser.findViewById(R.id.tv_num_indicator);
		// The indicator counts from one ("2/3"), while the pager's current item counts from zero
		// (1).
		assertEquals("2/3", indicator.getText().toString());
		ViewPager pager = browser.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		// Lets the page change reach the indicator before it is read again.
		AppHost.settle();
		assertEquals("3/3", indicator.getText().toString());
	}

	/**
	 * Searches the view tree depth-first for a clickable ImageView whose ATTACH_PIC_INDEX_TAG
	 * equals index, and returns the first match in child order, or null. Comparing through
	 * Integer.valueOf(index).equals treats a view with no tag as no match instead of failing.
	 */
	private static View picture(View v, int index) {
		if (v instanceof ImageView && v.hasOnClickListeners()
				&& Integer.valueOf(index).equals(v.getTag(WeiboDetailActivity.ATTACH_PIC_INDEX_TAG)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = picture(((ViewGroup) v).getChildAt(i), index);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void pictureIsZoomedAndSavedToThePictures() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sports.png");
		// A 400x300 gradient: red rises with x up to 399*255/400 = 254, green rises with y, blue
		// is fixed at 0x40. The picture is not blank and has a known size that can be checked
		// after saving.
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				img.setRGB(x, y, (x * 255 / 400) << 16 | (y * 255 / 300) << 8 | 0x40);
		ImageIO.write(img, "png", picture);
		PhotoView photo = openInBrowser(picture);

		// a double tap zooms in
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs at the centre, each 50 ms long and starting 150 ms apart, so the
		// gesture detector reads them as one double tap.
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// Waits for the scale rather than checking it at once, because the zoom is animated.
		Media.waitFor(() -> photo.getScale() > 1.5f, 5000, "the picture zoomed in");

		// Cleared before this save, so index 0 below is the file written now.
		MediaStoreStandIn.saved.clear();
		// Routes the app's media store inserts, opens and queries for this test to
		// MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		AlertDialog menu = longPress(photo);
		// The gradient contains no QR code, so the menu offers only its first item.
		assertEquals("only \"save\": no QR code in it", 1, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		String ok = photo.getContext().getString(R.string.save_image_succeeded);
		// The success toast is the only sign that the save finished, so the file is read only
		// after it appears.
		Media.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 10000, "the picture saved");

		File saved = MediaStoreStandIn.saved.get(0);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the stored dimensions; 400x300 shows the picture was saved
		// at its original size.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getAbsolutePath(), o);
		assertEquals(400, o.outWidth);
		assertEquals(300, o.outHeight);
		boolean told = false;
		// Every broadcast is checked; |= keeps told true once any scan request names the saved
		// file's uri.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			told |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && Uri.fromFile(saved).equals(b.getData());
		assertTrue("the media scanner is told of the saved file", told);
	}

	@Test
	public void qrCodeInAPictureIsReadFromTheMenu() throws Exception {
		String text = "运动会检录处：东操场主席台";
		java.util.Map<EncodeHintType, Object> hints = new java.util.EnumMap<>(EncodeHintType.class);
		// The UTF-8 hint lets the non-ASCII text survive encoding and decoding unchanged.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		ImageIO.write(img, "png", picture);
		PhotoView photo = openInBrowser(picture);

		AlertDialog menu = longPress(photo);
		// Because a QR code is found, a second item appears; clickOnItem(1) below picks it.
		assertEquals("\"save\" and \"scan the QR code\"", 2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		AppHost.settle();
		// The photo's context is the browser activity, which shows the decoded text in tv_qr_info.
		Activity browser = (Activity) photo.getContext();
		TextView info = browser.findViewById(R.id.tv_qr_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(text, info.getText().toString());
	}

	/**
	 * A teacher's post with this picture (uploaded as the writer does); a student opens it and taps
	 * the picture: the browser's view of it, once loaded.
	 */
	private static PhotoView openInBrowser(File picture) throws Exception {
		// Starts from fresh data, then uploads the file through WeiboBiz.uploadPic. The JSON of
		// the upload result is wrapped into a one-element picture array, the post is published as
		// the teacher, and its picture 0 is opened as the student. The PhotoView counts as loaded
		// only once its convertview_clicklistener_tag is set, and the wait allows up to 10 s for
		// that.
		Media.fresh();
		Media.login("T1001", "teacher123");
		String pic = WeiboBiz.uploadPic(picture).getJsonString();
		Weibo w = WeiboBiz.publishWeibo(1, "运动会照片", "[" + pic + "]", "[]", "", "", "", "");
		Media.login("2017010101", "student123");
		Intent i = new Intent();
		i.putExtra("weibo", w);
		WeiboDetailActivity detail = AppHost.start(WeiboDetailActivity.class, i);
		picture(detail.getWindow().getDecorView(), 0).performClick();
		Activity browser = AppHost.follow(detail);
		assertTrue(browser instanceof ImageBrowserActivity);
		PhotoView photo = find(browser.getWindow().getDecorView(), PhotoView.class);
		Media.waitFor(() -> photo.getTag(R.string.convertview_clicklistener_tag) != null, 10000, "the picture loaded");
		return photo;
	}

	/** A long press on the picture: the menu it opens (after the picture's QR code is looked for). */
	private static AlertDialog longPress(PhotoView photo) {
		// DOWN at the centre, then the main looper is run for one second while the finger is down
		// so the long-press callback fires; UP comes 1000 ms after DOWN. The menu is awaited
		// rather than read at once because it is shown only after the picture has been searched
		// for a QR code.
		long t = SystemClock.uptimeMillis();
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		Media.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(),
				10000, "the picture's menu");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Depth-first search returning the first view of the given class, including v itself, or null.
	 */
	private static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}
}

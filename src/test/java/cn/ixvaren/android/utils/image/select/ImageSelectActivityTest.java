/*
 * Drives ImageSelectActivity under Robolectric against the Media provider and checks which event
 * the picker posts on the default EventBus. Each test registers Media for MediaStore.AUTHORITY, or
 * leaves it out, and opens the picker with requester id 42 and a mode. It then clicks grid cells
 * or folder rows and reads what Requester collected. The Before and After methods register and
 * unregister the same Requester, so only events posted during one test reach its list.
 */
package cn.ixvaren.android.utils.image.select;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** The picker reads the images in MediaStore and hands the chosen ones back through EventBus. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

	/** MediaStore's images, newest first, as the media provider answers */
	public static class Media extends ContentProvider {
		/**
		 * The tests rely on this order: Camera holds b then a, Pictures holds c, and the thumbnail
		 * path sits in a folder the single-pick test expects to see left out.
		 */
		static final String[] PATHS = {"/sdcard/DCIM/Camera/b.jpg", "/sdcard/Pictures/c.jpg",
				"/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/thumbnail/t.jpg"};

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			// IDs run from 1, so b.jpg is 1 and t.jpg is 4. Projection, selection and sort order
			// are ignored, so every query gets all four rows in the listed order.
			for (int i = 0; i < PATHS.length; i++) c.addRow(new Object[] {i + 1, PATHS[i]});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** what the requester receives */
	public static class Requester {
		/**
		 * Events are kept in delivery order, so a test that expects exactly one result checks the
		 * size as well as the type.
		 */
		final List<Object> events = new ArrayList<>();
		@Subscribe public void on(OnSelectImageMultipleEvent e) { events.add(e); }
		@Subscribe public void on(OnSelectImageSingleEvent e) { events.add(e); }
		@Subscribe public void on(OnSelectImageCancelEvent e) { events.add(e); }
	}

	private final Requester requester = new Requester();

	@Before
	public void register() {
		EventBus.getDefault().register(requester);
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(requester);
	}

	/**
	 * The max-count extra is left out when max is 0 or less, so the activity's own default
	 * applies. Idling a second after setup runs whatever the activity posted to the main looper
	 * while starting, before the test looks at its views.
	 */
	private ImageSelectActivity open(int mode, int max) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
				.putExtra("requester_id", 42L).putExtra("select_image_mode", mode);
		if (max > 0) i.putExtra("select_image_max_count", max);
		ImageSelectActivity a = Robolectric.buildActivity(ImageSelectActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	/**
	 * Uses the child at the same index as the adapter position, so it only reaches cells on screen
	 * while the grid's first visible position is 0. The position is passed as the id too.
	 */
	private static void clickCell(GridView gv, int position) {
		gv.performItemClick(gv.getChildAt(position), position, position);
	}

	private static String text(ImageSelectActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void picksSeveralImagesUpToTheLimit() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageSelectActivity a = open(ImageSelectActivity.SELECT_MODE_MULTIPLE, 2);
		GridView gv = (GridView) a.findViewById(R.id.gv_images);
		// the Camera folder opens first: the camera tile, then its two images
		assertEquals("Camera", text(a, R.id.tv_header_center_text));
		assertEquals(View.VISIBLE, gv.getVisibility());
		// In Camera the camera tile takes cell 0, so cell 1 is b.jpg and cell 2 is a.jpg; a is
		// picked first.
		clickCell(gv, 2);
		clickCell(gv, 1);
		// The count reads selected/max, here 2 of a limit of 2.
		assertEquals("2/2", text(a, R.id.tv_image_count));
		assertEquals(View.VISIBLE, gv.getChildAt(1).findViewById(R.id.view_mark).getVisibility());
		// a third image is over the limit: not added
		a.findViewById(R.id.tv_header_left).performClick();
		((ListView) a.findViewById(R.id.lv_image_folders)).performItemClick(null, 1, 1);
		assertEquals("Pictures", text(a, R.id.tv_header_center_text));
		// Row 1 of the folder list switched to Pictures, whose cell 1 is c.jpg, a third pick the
		// limit refuses.
		clickCell(gv, 1);
		assertEquals("2/2", text(a, R.id.tv_image_count));

		a.findViewById(R.id.ll_ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, requester.events.size());
		OnSelectImageMultipleEvent e = (OnSelectImageMultipleEvent) requester.events.get(0);
		assertEquals(42L, e.getRequesterId());
		List<String> paths = new ArrayList<>();
		for (IImage image : e.getImageList()) paths.add(image.getRealPath());
		// The list keeps click order, a then b, not the provider's newest-first order.
		assertEquals(List.of("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg"), paths);
	}

	@Test
	public void singlePickSkipsThumbnailsAndEndsTheScreen() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageSelectActivity a = open(ImageSelectActivity.SELECT_MODE_SINGLE, 0);
		a.findViewById(R.id.tv_header_left).performClick();
		ListView folders = (ListView) a.findViewById(R.id.lv_image_folders);
		// Footers are subtracted so only folder rows count: Camera and Pictures, with the
		// thumbnail folder left out.
		assertEquals(2, folders.getAdapter().getCount() - folders.getFooterViewsCount());
		GridView gv = (GridView) a.findViewById(R.id.gv_images);
		folders.performItemClick(null, 0, 0);
		// Cell 1 of Camera is b.jpg; in single mode the click alone posts the event and finishes,
		// with no OK press.
		clickCell(gv, 1);
		assertTrue(a.isFinishing());
		OnSelectImageSingleEvent e = (OnSelectImageSingleEvent) requester.events.get(0);
		assertEquals(42L, e.getRequesterId());
		assertEquals("/sdcard/DCIM/Camera/b.jpg", e.getImage().getRealPath());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsStillDelivered() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
				.putExtra("requester_id", 42L).putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE);
		ActivityController<ImageSelectActivity> c = Robolectric.buildActivity(ImageSelectActivity.class, i).setup();
		// The camera is started for a result, with EXTRA_OUTPUT naming where the photo is to be
		// written.
		clickCell((GridView) c.get().findViewById(R.id.gv_images), 0); // the camera tile
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// while the camera is shown, the picker's process is killed; it comes back from its saved state
		Bundle state = new Bundle();
		// Pausing, stopping, saving and destroying mimic the system killing the picker while the
		// camera is in front. The saved Bundle and the same intent are all the new instance gets.
		c.pause().stop().saveInstanceState(state).destroy();
		ImageSelectActivity again = Robolectric.buildActivity(ImageSelectActivity.class, i).setup(state).get();
		// The result carries no data, so the photo's path must come from the restored state; it
		// has to match the EXTRA_OUTPUT Uri's path.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(again.isFinishing());
		assertEquals(photo.getPath(), ((OnSelectImageSingleEvent) requester.events.get(0)).getImage().getRealPath());
	}

	@Test
	public void withNoImagesLeavingTheScreenCancels() {
		// No Media provider is set up in this test, so the picker starts with no images and the
		// count is hidden.
		ImageSelectActivity a = open(ImageSelectActivity.SELECT_MODE_MULTIPLE, 0);
		assertEquals(View.GONE, a.findViewById(R.id.tv_image_count).getVisibility());
		// With nothing chosen, the right header button posts a cancel event carrying the requester
		// id.
		a.findViewById(R.id.tv_header_right).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, requester.events.size());
		assertEquals(42L, ((OnSelectImageCancelEvent) requester.events.get(0)).getRequesterId());
	}
}

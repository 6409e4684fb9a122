/*
 * Robolectric test of the teacher's cloud-disk screen against a StubServer seeded with one folder
 * holding a file and one file at the root. It drives MyCloudFileActivity through these steps in
 * order: listing, entering the folder as a fragment, confirming a download, opening it through an
 * ACTION_VIEW intent, leaving, and searching in CloudNodeSearchFragment. Every step that waits on
 * background work polls with waitFor before it asserts.
 */
package com.talnetec.immc.cloud;

import static com.talnetec.immc.cloud.Clouds.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.cloud_disk.CloudNodeSearchFragment;
import com.talnetec.immc.ui.home.app.cloud_disk.MyCloudFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.ixvaren.android.utils.StorageUtil;
import stubserver.StubServer;

/**
 * Job: the teacher opens My cloud files, walks into a folder and out, downloads a file
 * and opens it, and searches the disk by name (an empty search once).
 */
@RunWith(RobolectricTestRunner.class)
public class MyCloudFileTest {
	@Test
	public void browseDownloadAndSearch() throws Exception {
		StubServer s = server();
		// The seed calls take parent id 0 for the root. cloudMkdir returns the new folder's id,
		// which becomes the parent of the next upload.
		long folder = s.cloudMkdir(TEACHER, 0, "课件");
		byte[] data = "chapter one".getBytes(StandardCharsets.UTF_8);
		s.cloudUpload(TEACHER, folder, "第一章.zip", data);
		s.cloudUpload(TEACHER, 0, "名单.zip", "list".getBytes(StandardCharsets.UTF_8));
		login(TEACHER, TEACHER_PWD);

		// as the My tab's cloud-disk row starts it: no extras
		MyCloudFileActivity a = AppHost.start(MyCloudFileActivity.class, new Intent());
		View root = a.getWindow().getDecorView();
		waitFor(() -> find(root, "课件") != null && find(root, "名单.zip") != null, 10000, "the root listed");

		// into the folder
		tap(find(root, "课件"));
		// Entering the folder pushes a fragment, so the folder's rows are read from the first
		// fragment's view rather than the activity root. The next assert checks that the
		// root-level file is not among them.
		View inFolder = a.getSupportFragmentManager().getFragments().get(0).getView();
		waitFor(() -> find(inFolder, "第一章.zip") != null, 10000, "the folder listed");
		assertTrue(find(inFolder, "名单.zip") == null);

		// download its file
		tap(find(inFolder, "第一章.zip"));
		waitFor(() -> dialog() != null, 10000, "the download prompt");
		assertEquals("第一章.zip", String.valueOf(org.robolectric.Shadows.shadowOf(dialog()).getMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The file is matched by its .zip suffix and its exact bytes rather than by a file name,
		// so data must differ from every other .zip in the cache.
		waitFor(() -> downloaded(data) != null, 10000, "the file downloaded");
		// and opened with the app that views its type
		Intent[] view = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one the
		// lambda polled for the asserts below instead of asking again.
		waitFor(() -> (view[0] = org.robolectric.Shadows.shadowOf(a.getApplication()).getNextStartedActivity()) != null,
				10000, "the file opened");
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals(android.net.Uri.fromFile(downloaded(data)), view[0].getData());
		assertEquals("application/x-zip-compressed", view[0].getType());

		// and out
		a.findViewById(R.id.header_left).performClick();
		AppHost.settle();
		// The header's back pops the folder fragment, which leaves no added fragment and the root
		// listing showing again.
		assertTrue(liveFragments(a) == 0);
		assertFalse(AppHost.texts(a).contains("第一章.zip"));
		assertTrue(AppHost.texts(a).contains("课件"));

		// search: an empty word is refused, a name part finds the file inside the folder
		a.findViewById(R.id.ll_search).performClick();
		AppHost.settle();
		CloudNodeSearchFragment search = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof CloudNodeSearchFragment)
				search = (CloudNodeSearchFragment) f;
		assertNotNull(search);
		View sv = search.getView();
		sv.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		// With nothing typed, tapping search only shows the please_input_content toast.
		assertEquals(a.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		((EditText) sv.findViewById(R.id.edt_search)).setText("第一");
		sv.findViewById(R.id.tv_search).performClick();
		waitFor(() -> find(sv, "第一章.zip") != null, 10000, "the search result");
		assertTrue(find(sv, "课件") == null);
	}

	/**
	 * Null entries and fragments that are no longer added are skipped, so only fragments still
	 * attached are counted.
	 */
	private static int liveFragments(MyCloudFileActivity a) {
		int n = 0;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f != null && f.isAdded())
				n++;
		return n;
	}

	/**
	 * Returns null while the cache directory is missing or no file matches yet, so waitFor keeps
	 * polling. A read that fails counts as not written yet.
	 */
	private static File downloaded(byte[] data) {
		File[] files = StorageUtil.getDocumentCacheDir().listFiles();
		if (files != null)
			for (File f : files)
				try {
					if (f.getName().endsWith(".zip") && java.util.Arrays.equals(data, Files.readAllBytes(f.toPath())))
						return f;
				} catch (java.io.IOException e) {
					// still being written
				}
		return null;
	}

	/**
	 * Only a dialog still showing counts, so an earlier dismissed dialog cannot satisfy a wait.
	 */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

}

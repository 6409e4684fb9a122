/*
 * Builds a cloud disk on the test server before login, picks two files through
 * ChooseCloudFileActivity, and follows them back into the post writer and then to the server.
 * Files are found on screen by their names. The result is proved by downloading each attached
 * file's url and comparing the text with what was uploaded.
 */
package com.talnetec.immc.cloud;

import static com.talnetec.immc.cloud.Clouds.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.ChooseCloudFileActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import stubserver.StubServer;

/**
 * Job: the teacher writing a post chooses two files of the cloud disk (one at the root,
 * one in a folder), sees them attached, and publishes: the post carries both, each downloadable.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCloudFileTest {

	@Test
	public void choosesCloudFilesForAPost() throws Exception {
		StubServer s = server();
		// Parent 0 is the root; cloudMkdir gives the new folder's id for the upload into it.
		long folder = s.cloudMkdir(TEACHER, 0, "课件");
		s.cloudUpload(TEACHER, folder, "第一章.zip", "chapter one".getBytes(StandardCharsets.UTF_8));
		s.cloudUpload(TEACHER, 0, "名单.zip", "list".getBytes(StandardCharsets.UTF_8));
		login(TEACHER, TEACHER_PWD);

		// as the Home tab's quick action "share" starts the writer
		CreateWeiboActivity w = AppHost.start(CreateWeiboActivity.class, new Intent().putExtra("organization_id", 1));
		w.findViewById(R.id.rl_add_cloud_file).performClick();
		ChooseCloudFileActivity choose = (ChooseCloudFileActivity) AppHost.follow(w);
		View root = choose.getWindow().getDecorView();
		TextView ok = (TextView) choose.findViewById(R.id.tv_ok);
		waitFor(() -> find(root, "名单.zip") != null && find(root, "课件") != null, 10000, "the root listed");
		tap(find(root, "名单.zip"));
		// The OK label counts the chosen files in brackets, so each tap shows there.
		assertEquals(choose.getString(R.string.ok) + "(1)", ok.getText().toString());
		tap(find(root, "课件"));
		// Opening a folder lists it in a fragment, and that fragment's view is searched, not the
		// root's.
		View inFolder = choose.getSupportFragmentManager().getFragments().get(0).getView();
		waitFor(() -> find(inFolder, "第一章.zip") != null, 10000, "the folder listed");
		tap(find(inFolder, "第一章.zip"));
		assertEquals(choose.getString(R.string.ok) + "(2)", ok.getText().toString());
		ok.performClick();
		AppHost.settle();
		assertEquals(true, choose.isFinishing());

		// attached to the post being written
		TextView count = (TextView) w.findViewById(R.id.tv_cloud_file_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("2", count.getText().toString());

		((EditText) w.findViewById(R.id.edt_weibo_content)).setText("课件和名单请查收");
		w.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(1).contains("课件和名单请查收"), 10000, "the post kept");
		// The post is read back through WeiboBiz, taking the first of the user's posts.
		Weibo kept = (Weibo) WeiboBiz.retrieveWeibosOfUser(App.getCurrentUser().getId()).get(0);
		// A TreeMap sorts by name, so the array check below does not depend on the order in which
		// the post lists its files.
		TreeMap<String, String> files = new TreeMap<>();
		for (CloudNode f : kept.getAttachCloudFiles())
			files.put(f.getName(), get(f.getUrl()));
		assertArrayEquals(new String[] { "名单.zip", "第一章.zip" }, files.keySet().toArray());
		assertEquals("list", files.get("名单.zip"));
		assertEquals("chapter one", files.get("第一章.zip"));
	}

	/** What a download of url gives. */
	private static String get(String url) throws Exception {
		// Reads the whole body and decodes it as UTF-8, as the contents were uploaded.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

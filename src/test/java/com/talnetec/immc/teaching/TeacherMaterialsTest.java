/*
 * Opens a teacher's page the way the recommendations row does, by handing it that teacher as JSON,
 * and checks its materials tab. The teacher object is fetched from the server's recommendation
 * list so the JSON has the same shape the app produces. The tab's list is checked for its file
 * count, and tapping a video must start PlayVideoActivity. The "url" it receives is fetched with a
 * plain HTTP client, to prove it points at the file the server serves.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Job: a teacher's page opens on the materials tab, which lists the files of the teacher's
 * courses; a video among them plays from the address the server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherMaterialsTest {

	@Test
	public void theMaterialsTabListsTheTeachersFilesAndOpensOne() throws Exception {
		server();
		login();
		TUser teacher = null;
		// Asks for up to ten recommended teachers; if a name occurs twice the last match wins, and
		// none leaves null for the assertion below.
		for (TUser t : TeachingBiz.getRecommendTeacherList(10))
			if (t.getName().equals("王建国"))
				teacher = t;
		assertNotNull(teacher);
		// as the recommendations' teacher row opens the page
		TeacherDetailActivity page = AppHost.start(TeacherDetailActivity.class,
				new Intent().putExtra("tteacher", new GsonBuilder().create().toJson(teacher)));
		// The materials tab is built after the page starts, so its list view may not exist yet.
		waitFor(() -> page.findViewById(R.id.lv_file) != null, 5000, "the materials tab");
		ListView files = (ListView) page.findViewById(R.id.lv_file);
		waitFor(() -> rowWithText(files, "顺序表讲义.pdf") != null, 5000, "the teacher's files");
		// The adapter count includes any header and footer rows, so they are subtracted to leave
		// the five files.
		assertEquals(5, files.getAdapter().getCount() - files.getHeaderViewsCount() - files.getFooterViewsCount());

		rowWithText(files, "绪论讲解.mp4").performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("绪论讲解.mp4", play.getStringExtra("title"));
		// A real request to the given address, decoded as UTF-8, must return the seeded video's
		// body.
		HttpResponse<String> file = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(play.getStringExtra("url"))).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		assertEquals("（视频）数据结构绪论讲解", file.body());
	}
}

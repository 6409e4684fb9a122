/*
 * Each test opens course 1's detail through openCourse, and learn then clicks a lesson row and
 * follows to LearnLessonActivity1. That screen puts a fragment in fl_learn_lesson_container
 * according to the lesson's kind, so the tests check the fragment's class or the web view's last
 * loaded address. Expected addresses are built with fileUrl, from the file key the server gives
 * for a lesson. After each lesson, waitLastStudied polls the server until its last study id is
 * that lesson. The lessons used are 11 (video), 12 (picture), 22 (document), 23 (test paper) and
 * 24 (file).
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.learn.ImageLessonFragment;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.immc.ui.teaching.learn.VideoLessonFragment;
import com.talnetec.immc.ui.teaching.model.TLesson1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

/**
 * Jobs: learn a course's lessons from its detail: a video, then the next one, a
 * picture; a document read on the web; a test paper; a file downloaded and opened. Each lesson
 * studied becomes the student's last one on the teaching server.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnLessonTest {

	/**
	 * The server and login must come before the activity starts, because the detail screen loads
	 * the course from the server.
	 */
	private static CourseDetailActivity1 openCourse() throws Exception {
		server();
		login();
		return AppHost.start(CourseDetailActivity1.class, new Intent().putExtra("tcourse", recommended("数据结构")));
	}

	private static LearnLessonActivity1 learn(CourseDetailActivity1 detail, String title) {
		lessonRow(detail, title).performClick();
		Activity a = AppHost.follow(detail);
		// Checking the class first makes the cast below fail with a clear assertion instead of a
		// ClassCastException.
		assertEquals(LearnLessonActivity1.class, a.getClass());
		return (LearnLessonActivity1) a;
	}

	private static Fragment lessonFragment(LearnLessonActivity1 learn) {
		// Returns the fragment currently in the lesson container, or null before one is added.
		return learn.getSupportFragmentManager().findFragmentById(R.id.fl_learn_lesson_container);
	}

	/** the file address of a lesson, as the lesson's key from the teaching server gives it */
	private static String fileUrl(String lessonId) throws Exception {
		// The file key is requested for the lesson in course "1" and appended as sk to the
		// download root.
		return AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + TeachingBiz1.getFile(lessonId, "1").getKey();
	}

	private static void waitLastStudied(String lessonId) {
		waitFor(() -> {
			// getCourseInfo can throw before the server answers; counting that as "not yet" keeps
			// polling until the time limit instead of failing on the first error.
			try {
				return lessonId.equals(TeachingBiz1.getCourseInfo("1").getLastStudyId());
			} catch (Exception e) {
				return false;
			}
		}, 5000, "lesson " + lessonId + " studied last");
	}

	@Test
	public void aVideoLessonPlaysAndTheNextLessonShowsItsPicture() throws Exception {
		CourseDetailActivity1 detail = openCourse();
		// The media info is registered for the exact video address before the lesson opens, so the
		// shadow player can prepare it: a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fileUrl("11")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		LearnLessonActivity1 learn = learn(detail, "绪论讲解");
		// Both the fragment's kind and playback are polled, because the video starts only after
		// preparing.
		waitFor(() -> lessonFragment(learn) instanceof VideoLessonFragment
				&& ((IjkVideoView) learn.findViewById(R.id.videoview)).isPlaying(), 5000, "the video playing");
		assertTrue(shows(learn, "绪论讲解"));
		waitLastStudied("11");

		// The next-section button moves to the following lesson, here from 11 to 12.
		learn.findViewById(R.id.iv_next_section).performClick();
		AppHost.settle();
		assertTrue(lessonFragment(learn) instanceof ImageLessonFragment);
		assertTrue(shows(learn, "逻辑结构与存储结构"));
		String picture = fileUrl("12");
		// The picture view carries its loaded address as a tag under
		// convertview_clicklistener_tag. The 10 s limit allows for the image load.
		waitFor(() -> picture.equals(learn.findViewById(R.id.photo_view).getTag(R.string.convertview_clicklistener_tag)), 10000, "the picture shown");
		waitLastStudied("12");
		// In the course's full lesson list, index 2 is lesson 12; after it is studied, its study
		// status becomes 1.
		TLesson1 studied = TeachingBiz1.getAllLessonsByCourseId("1").get(2);
		assertEquals("逻辑结构与存储结构", studied.getTitle());
		assertEquals(1, studied.getStudyStatus());
	}

	@Test
	public void aDocumentLessonOpensOnTheWeb() throws Exception {
		CourseDetailActivity1 detail = openCourse();
		LearnLessonActivity1 learn = learn(detail, "顺序表讲义");
		// Expected page: the online PDF address followed by the UTF-8 URL-encoded string of the
		// proxy address plus the file address.
		String pdf = URLEncoder.encode(AppConfig.OPEN_PDF_PROXY_SERVER_URL + fileUrl("22"), "utf-8");
		waitFor(() -> (AppConfig.OPEN_PDF_ONLINE_URL + pdf).equals(shadowOf((WebView) learn.findViewById(R.id.webview)).getLastLoadedUrl()),
				5000, "the document's page");
		waitLastStudied("22");
	}

	@Test
	public void aTestPaperOpensWithItsCourse() throws Exception {
		CourseDetailActivity1 detail = openCourse();
		LearnLessonActivity1 learn = learn(detail, "第二章测验");
		// The test paper address joins the lesson's mapping id and its course:
		// "mappingId=23&courseId=1".
		waitFor(() -> (AppConfig.OPEN_TEST_PAPER_ONLINE_URL + "mappingId=23&courseId=1")
				.equals(shadowOf((WebView) learn.findViewById(R.id.webview)).getLastLoadedUrl()), 5000, "the test paper");
		waitLastStudied("23");
	}

	@Test
	public void aFileLessonIsDownloadedOnceAskedAndOpened() throws Exception {
		// The mapping gives txt the text/plain type that the final assertions expect on the open
		// intent.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain"); // the device's types
		CourseDetailActivity1 detail = openCourse();
		LearnLessonActivity1 learn = learn(detail, "实验指导");
		// The download button only exists once the file lesson's fragment is shown.
		waitFor(() -> learn.findViewById(R.id.iv_lesson_file_download) != null, 5000, "the download button");
		waitLastStudied("24");
		learn.findViewById(R.id.iv_lesson_file_download).performClick();
		AppHost.settle();
		// The download is only done after the student confirms it in the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> {
			// peek leaves the intent in place, so getNextStartedActivity below can still take it.
			Intent i = shadowOf(learn.getApplication()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		}, 10000, "the file opened");
		Intent open = shadowOf(learn.getApplication()).getNextStartedActivity();
		assertEquals("text/plain", open.getType());
		File file = new File(open.getData().getPath());
		// The saved name ends with "_" plus the title and extension, the same naming rule
		// CourseRulesTest checks for a cached file.
		assertTrue(file.getName().endsWith("_实验指导.txt"));
		// The downloaded bytes read as UTF-8 must equal the text the stub server serves for lesson
		// 24.
		assertEquals("实验一：实现顺序表的插入与删除。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}

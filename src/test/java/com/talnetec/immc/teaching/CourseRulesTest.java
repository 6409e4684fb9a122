/*
 * Checks single rules of TLesson1, LessonFileUtil, PermissionDetector and TProblemUtil, mostly
 * without the server. A bare Activity set up by Robolectric serves as the context. Only the
 * permission test starts the server and logs in, because its checks depend on the current user.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.util.LessonFileUtil;
import com.talnetec.immc.ui.teaching.util.PermissionDetector;
import com.talnetec.immc.ui.teaching.util.TProblemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.java.utils.MD5Util;

/** The rules that a course's lessons, questions and replies rest on. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

	/**
	 * Sets only the id, title, extension and type, leaving every other lesson field at its
	 * default.
	 */
	private static TLesson1 lesson(String id, String title, String ext, int type) {
		TLesson1 l = new TLesson1();
		l.setId(id);
		l.setTitle(title);
		l.setExtension(ext);
		l.setType(type);
		return l;
	}

	/** A lesson's file kind decides how it is learnt and its icon; an excel file is a test paper only as type 3. */
	@Test
	public void aLessonsFileKindDecidesHowItOpens() {
		// mp4 gives video, png gives image, pdf gives web, and an extension not mapped here, such
		// as txt, gives unknown.
		assertEquals(TLesson1.BROWSE_MODE_VIDEO, lesson("1", "a", "mp4", 1).getBrowseMode());
		assertEquals(TLesson1.BROWSE_MODE_IMAGE, lesson("1", "a", "png", 1).getBrowseMode());
		assertEquals(TLesson1.BROWSE_MODE_WEB, lesson("1", "a", "pdf", 1).getBrowseMode());
		assertEquals(TLesson1.BROWSE_MODE_UNKNOWN, lesson("1", "a", "txt", 1).getBrowseMode());
		// The same xls extension gets the test paper icon as type 3 and the default icon as type
		// 1, so the extension alone does not decide the icon.
		assertEquals(R.drawable.lesson_icon_test_paper, lesson("1", "a", "xls", 3).getLessonTypeIcon());
		assertEquals(R.drawable.lesson_icon_default, lesson("1", "a", "xls", 1).getLessonTypeIcon());
		// The built lesson has no course, so the test paper address ends with its id as mappingId
		// and an empty courseId. For id 9 that is "mappingId=9&courseId=".
		assertTrue(lesson("9", "a", "xls", 3).getBrowseUrl().endsWith("mappingId=9&courseId="));
	}

	/** No address: refused; a file already downloaded (under the lesson id's MD5, a "/" in the title made "_") opens at once. */
	@Test
	public void aLessonFileWithoutAnAddressIsRefusedADownloadedOneOpensAtOnce() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		TLesson1 l = lesson("24", "实验/指导", "txt", 1);
		// A null address shows the open_document_error toast.
		LessonFileUtil.openLessonFile(a, null, l);
		assertEquals(a.getString(R.string.open_document_error), ShadowToast.getTextOfLatestToast());

		// The expected cached name is the MD5 of id "24", then "_", then the title with "/" made
		// "_", then the extension: so "实验/指导" gives "_实验_指导.txt".
		File kept = new File(StorageUtil.getChildDirOfAppRootCache("teaching"), MD5Util.MD5("24") + "_实验_指导.txt");
		Files.write(kept.toPath(), "实验一".getBytes("UTF-8"));
		// An address is given, but the cached file already exists, so the file is opened directly
		// from the cache.
		LessonFileUtil.openLessonFile(a, "http://127.0.0.1:18080/cloud/download?sk=none", l);
		Intent open = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(kept.getAbsolutePath(), open.getData().getPath());
		// No dialog appeared, so no download was offered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** An item may be deleted by its writer, the course's teacher or an admin, by nobody else. */
	@Test
	public void onlyTheWriterTheTeacherOrAnAdminMayDelete() throws Exception {
		server();
		User me = login();
		// Permission holds when either id is the current user's. Ids 3 and 1 both belong to other
		// users, as the false result that follows shows.
		assertTrue(PermissionDetector.detectDeletePermission(me.getId(), 1));
		assertTrue(PermissionDetector.detectDeletePermission(3, me.getId()));
		assertFalse(PermissionDetector.detectDeletePermission(3, 1));
		App.getCurrentUser().setAdmin(true);
		// Making the current user an admin allows the very pair that was refused just before.
		assertTrue(PermissionDetector.detectDeletePermission(3, 1));
	}

	/** A reply's writer is a link to their page; the tap is marked for a moment so the row does not take it too. */
	@Test
	public void aReplysWriterIsALinkToTheirPage() {
		Activity a = Robolectric.setupActivity(Activity.class);
		// The reply text here is "李同学：", linked to user id 2.
		Spanned name = (Spanned) TProblemUtil.setReplyContentOnEdit("李同学：", 2, a);
		TProblemUtil.MyClickableSpan[] spans = name.getSpans(0, name.length(), TProblemUtil.MyClickableSpan.class);
		assertEquals(1, spans.length);
		// One clickable span runs to the end of the text.
		assertEquals(name.length(), name.getSpanEnd(spans[0]));
		// The click both sets isWordClicked and starts UserInfoActivity with the user id under
		// key_user_id.
		spans[0].onClick(new View(a));
		assertTrue(TProblemUtil.MyClickableSpan.isWordClicked);
		Intent page = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(2, page.getIntExtra("key_user_id", 0));
		// Running the main looper for 100 ms clears the flag again, so the mark is reset by a
		// delayed task within that time.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(TProblemUtil.MyClickableSpan.isWordClicked);
	}
}

/*
 * Runs the course-choosing app from Home through to a withdrawal, then checks the course list's
 * capacity rule and its sort by credits. Each step reads the intent the previous screen started
 * with nextStarted, checks its target class and starts that activity itself with AppHost.start.
 * Sign-in state lives in AppLocalCache, which both the app and the signIn helper write, and
 * ElectiveBiz calls act as whichever user holds the token.
 */
package com.talnetec.immc.education;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.app.education.biz.AuthBiz;
import com.talnetec.immc.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseActivity;
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseClauseActivity;
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseOutlineActivity;
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseTermActivity;
import com.talnetec.immc.ui.home.app.education.model.ChooseCourseNotice;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourse;
import com.talnetec.immc.ui.home.app.education.model.ElectiveOutLine;
import com.talnetec.immc.ui.home.app.education.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.ixvaren.android.utils.aes.AesUtil;

/**
 * Job: a student opens course choosing from the Home grid's app (EducationUtil signs in with the
 * password AES-encrypted), picks the term's notice, agrees to its clauses, reads the outline,
 * chooses a course and withdraws it; a clashing course is refused as the server says. Then the
 * rules the course list applies: a full course refused, the sort by credits.
 * The password is encrypted with the key shipped in AesUtil, which the stand-in uses too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCourseTest {
	private static final String MUSIC = "音乐欣赏", LITERATURE = "文学经典导读", INNOVATION = "创新创业基础";

	@Before
	public void setUp() throws Exception {
		AppHost.newEventBus();
	}

	@Test
	public void signsInReadsTheClausesChoosesACourseAndWithdrawsIt() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		waitFor(() -> appCell(main, "选课") != null, 10000, "选课 on Home");
		tap(appCell(main, "选课"));
		// Tapping the grid cell signs in in the background, and the token appearing in
		// AppLocalCache marks the end of that sign-in; only then is the next started intent read.
		waitFor(() -> AppLocalCache.getEducationToken() != null, 10000, "the course-choosing sign-in");
		Intent i = nextStarted();
		assertEquals(ChooseCourseTermActivity.class.getName(), i.getComponent().getClassName());

		// the term's notice
		ChooseCourseTermActivity terms = AppHost.start(ChooseCourseTermActivity.class, i);
		waitFor(() -> shows(terms, "2017-2018学年第一学期选课通知"), 10000, "the notices");
		tagged(terms.findViewById(R.id.lv_choose_course_term), ChooseCourseNotice.class, "2017-2018学年第一学期选课通知").performClick();
		i = nextStarted();
		assertEquals(ChooseCourseClauseActivity.class.getName(), i.getComponent().getClassName());

		// its clauses: locked until the page is read, then agreed to
		ChooseCourseClauseActivity clause = AppHost.start(ChooseCourseClauseActivity.class, i);
		waitFor(() -> shows(clause, "2017-08-25 10:00"), 10000, "the notice's detail");
		TextView agree = (TextView) clause.findViewById(R.id.tv_clause);
		// Agreement stays locked until the notice has loaded and the countdown has ended, and a
		// header click before that gives a toast and starts nothing.
		assertFalse(agree.isEnabled());
		clause.findViewById(R.id.header_right).performClick();
		assertEquals(clause.getString(R.string.choose_course_toast), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		WebView page = (WebView) clause.findViewById(R.id.webview_choose_course_msg);
		// The WebView loads no page here, so the client's onPageFinished is called directly to
		// mark the notice as shown.
		shadowOf(page).getWebViewClient().onPageFinished(page, null); // the notice shown
		AppHost.settle(); // the 10 s countdown runs out
		assertTrue(agree.isEnabled());
		agree.performClick();
		clause.findViewById(R.id.header_right).performClick();
		i = nextStarted();
		assertEquals(ChooseCourseOutlineActivity.class.getName(), i.getComponent().getClassName());

		// the outline
		ChooseCourseOutlineActivity outline = AppHost.start(ChooseCourseOutlineActivity.class, i);
		waitFor(() -> shows(outline, "公共选修课"), 10000, "the outline");
		// The credit-limit line is the string resource formatted with three arguments, built here
		// the same way for the comparison.
		assertTrue(shows(outline, outline.getString(R.string.choose_course_credit_limit, "2", "6", "0")));
		tagged(outline.findViewById(R.id.lv_choose_course_outline), ElectiveOutLine.class, "公共选修课").performClick();
		i = nextStarted();
		assertEquals(ChooseCourseActivity.class.getName(), i.getComponent().getClassName());

		// choose a course
		ChooseCourseActivity courses = AppHost.start(ChooseCourseActivity.class, i);
		waitFor(() -> names(courses).contains(LITERATURE), 10000, "the courses");
		choose(courses, LITERATURE);
		waitFor(() -> courses.getString(R.string.choose_course_msg).equals(ShadowToast.getTextOfLatestToast()), 10000, "the course chosen");
		// Choosing reloads the list without the chosen course, and MUSIC, which falls in the same
		// slot, is now marked as a conflict.
		waitFor(() -> !names(courses).contains(LITERATURE), 10000, "the list reloaded");
		assertEquals(courses.getString(R.string.choose_course_status_conflict), state(courses, MUSIC));

		// the same slot again: the server refuses it
		choose(courses, MUSIC);
		// The toast carries the server's own message, so the refusal is checked by that text
		// rather than by a resource.
		waitFor(() -> "与已选课程时间冲突".equals(ShadowToast.getTextOfLatestToast()), 10000, "the clash refused");

		// withdraw it from the chosen tab
		courses.findViewById(R.id.tv_chose_course).performClick();
		AppHost.settle();
		// On the chosen tab the chosen course shows as confirmed, and the same first dialog item
		// now withdraws it.
		assertEquals(courses.getString(R.string.choose_course_status_confirmed), state(courses, LITERATURE));
		choose(courses, LITERATURE);
		waitFor(() -> courses.getString(R.string.cancel_choose_course_msg).equals(ShadowToast.getTextOfLatestToast()), 10000, "the course withdrawn");
		waitFor(() -> !names(courses).contains(LITERATURE), 10000, "the chosen tab emptied");
		courses.findViewById(R.id.tv_choosable_course).performClick();
		AppHost.settle();
		// With LITERATURE withdrawn the clash is gone, so MUSIC is back in the unconfirmed state.
		assertEquals(courses.getString(R.string.choose_course_status_unconfirme), state(courses, MUSIC));
	}

	@Test
	public void aFullCourseIsRefusedAndTheListSortsByCredits() throws Exception {
		server();
		open(STUDENT, STUDENT_PWD);
		// two others take the course of two places
		signIn(TEACHER, TEACHER_PWD);
		ElectiveBiz.add("GX001-01");
		signIn("2016020202", "student456");
		ElectiveBiz.add("GX001-01");
		signIn(STUDENT, STUDENT_PWD);
		ElectiveOutLine gx = (ElectiveOutLine) ElectiveBiz.getOutLine().get(0);

		ChooseCourseActivity courses = AppHost.start(ChooseCourseActivity.class,
				new Intent().putExtra("eletive_one_line", gx)); // as the outline's row builds it
		waitFor(() -> names(courses).contains(MUSIC), 10000, "the courses");
		// Two taken out of a capacity of two, so the course is full before the student tries it.
		assertEquals(courses.getString(R.string.choose_course_reg_stu_count_capacity, "2", "2"),
				((TextView) course(courses, MUSIC).findViewById(R.id.tv_course_chosen_capacity)).getText().toString());
		choose(courses, MUSIC);
		waitFor(() -> "该课程人数已满".equals(ShadowToast.getTextOfLatestToast()), 10000, "the full course refused");

		// by credits: first the most, then the fewest; unsorted the server's order
		assertEquals(MUSIC, names(courses).get(0));
		courses.findViewById(R.id.ll_order_credit).performClick();
		AppHost.settle();
		// INNOVATION is on top after one click and at the bottom after the next, which shows the
		// order flips on each click.
		assertEquals(INNOVATION, names(courses).get(0));
		courses.findViewById(R.id.ll_order_credit).performClick();
		AppHost.settle();
		assertEquals(INNOVATION, names(courses).get(names(courses).size() - 1));
	}

	/** what EducationUtil keeps after its sign-in, for the user given */
	private static void signIn(String code, String password) throws Exception {
		// AuthBiz gets the password encrypted with AesUtil, in the form the app's own sign-in
		// sends.
		LoginInfo info = AuthBiz.login(code, AesUtil.encrypt(password));
		AppLocalCache.saveEducationToken(info.getToken());
		// The expiry is now plus the minutes times 60000 ms; with 30 minutes that is 1,800,000 ms
		// ahead.
		AppLocalCache.saveEducationExpireTime(System.currentTimeMillis() + 60000 * info.getTokenExpireMinutes());
	}

	/** the list's row whose click tag (a notice or an outline) has this title or name */
	private static View tagged(View list, Class<?> cls, String name) {
		ViewGroup lv = (ViewGroup) list;
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Rows carry their model under the convertview_clicklistener_tag key, and the class
			// check comes before the cast, so a row of another model or with no tag is skipped.
			Object t = lv.getChildAt(i).getTag(R.string.convertview_clicklistener_tag);
			if (cls.isInstance(t) && name.equals(t instanceof ChooseCourseNotice ? ((ChooseCourseNotice) t).getTitle()
					: ((ElectiveOutLine) t).getCourseCategoryName()))
				return lv.getChildAt(i);
		}
		// Failing with the name shows which row was missing, instead of a later null error.
		throw new AssertionError("no row " + name);
	}

	/** the courses of the tab, top down (the list is scrolled to see them all) */
	private static List<String> names(Activity courses) {
		ListAdapter a = ((ListView) courses.findViewById(R.id.lv_choose_course)).getAdapter();
		List<String> out = new ArrayList<>();
		// The names come from the adapter, not the row views, so courses below the visible rows
		// count too; with no adapter yet the list is empty.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((ElectiveCourse) a.getItem(i)).getCourseName());
		return out;
	}

	/** the course's row, as the list shows it when scrolled to */
	private static View course(Activity courses, String name) {
		ListView lv = (ListView) courses.findViewById(R.id.lv_choose_course);
		int i = names(courses).indexOf(name);
		if (i < 0)
			throw new AssertionError("no course " + name);
		// The adapter builds a fresh row with no view to reuse, so its state matches the data even
		// when that row is off screen, and its click goes to whatever getView attached.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String state(Activity courses, String name) {
		return ((TextView) course(courses, name).findViewById(R.id.tv_choose_course_state)).getText().toString();
	}

	/** taps the course and the dialog's first item (choose, or withdraw a chosen one) */
	private static void choose(Activity courses, String name) {
		course(courses, name).performClick();
		// This takes the latest dialog shown, so the course tap on the line before must be what
		// opened it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}
}

/*
 * The first test publishes a talk in course 1. A title alone is refused with the empty_content
 * toast, and the screen stays open; once content is added, the screen finishes, and the server
 * holds one discussion talk for the course. The second test opens a teacher's page by code and
 * switches to its discussions. It uses fromPopup twice, to open the talk screen and the question
 * screen from the "+" popup, and sends each. It then checks both the list and the server order:
 * the question, published last, comes first.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.course.AskTeacherQuastionActivity;
import com.talnetec.immc.ui.teaching.course.PublishTalkActivity;
import com.talnetec.immc.ui.teaching.course.PublishTeacherTalkActivity;
import com.talnetec.immc.ui.teaching.model.TTalk;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Jobs: publish a talk in a course (a talk without content is refused); on a followed
 * teacher's page, publish a talk to the teacher and ask the teacher a question; both show in the
 * teacher's discussions, and the teaching server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTalksTest {

	@Test
	public void aTalkInACourseIsKeptAnEmptyOneIsRefused() throws Exception {
		server();
		login();
		// The course id is passed as a long under tcourse_id.
		PublishTalkActivity publish = AppHost.start(PublishTalkActivity.class, new Intent().putExtra("tcourse_id", 1L));
		((EditText) publish.findViewById(R.id.et_talk_title)).setText("期中复习");
		publish.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		// The title was filled but the content was not, and the empty content alone causes the
		// refusal.
		assertEquals(publish.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		((EditText) publish.findViewById(R.id.et_talk_content)).setText("大家一起整理第一、二章的重点");
		publish.findViewById(R.id.header_right).performClick();
		waitFor(publish::isFinishing, 5000, "the talk published");
		// Page 1, with up to 20 per page, holds exactly the one published talk.
		List<?> talks = TeachingBiz.getTalks(1, 1, 20);
		assertEquals(1, talks.size());
		assertEquals("期中复习", ((TTalk) talks.get(0)).getTitle());
		assertEquals(TTalk.TYPE_DISCUSSION, ((TTalk) talks.get(0)).getType());
	}

	/** the popup of the discussions' "+" and, after a tap on one of its entries, the screen it opens */
	private static Activity fromPopup(TeacherDetailActivity page, int entry) {
		page.findViewById(R.id.ll_talk_add).performClick();
		// The "+" shows a popup window, and Robolectric's latest popup gives its content view to
		// click in.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(entry).performClick();
		// The entry's click starts a screen, which is followed from the teacher's page.
		return AppHost.follow(page);
	}

	@Test
	public void aTalkAndAQuestionToAFollowedTeacher() throws Exception {
		server();
		login();
		TeacherDetailActivity page = AppHost.start(TeacherDetailActivity.class, new Intent().putExtra("tteacher_code", "T2001"));
		// The teacher's page loads from the server, so the test waits for the name to appear.
		waitFor(() -> shows(page, "陈静"), 5000, "the teacher");
		// The discussions tab holds the talk list and its "+" button, which fromPopup clicks.
		page.findViewById(R.id.rb_discuss).performClick();
		AppHost.settle();

		Activity talk = fromPopup(page, R.id.ll_publish_talk);
		assertEquals(PublishTeacherTalkActivity.class, talk.getClass());
		((EditText) talk.findViewById(R.id.et_talk_title)).setText("写作课的范文");
		((EditText) talk.findViewById(R.id.et_talk_content)).setText("希望多讲几篇议论文范文");
		talk.findViewById(R.id.header_right).performClick();
		waitFor(talk::isFinishing, 5000, "the talk published");

		Activity ask = fromPopup(page, R.id.ll_ask_quastion);
		assertEquals(AskTeacherQuastionActivity.class, ask.getClass());
		((EditText) ask.findViewById(R.id.et_quastion_title)).setText("主题句放在哪里？");
		((EditText) ask.findViewById(R.id.et_quastion_content)).setText("段落的主题句一定在开头吗？");
		ask.findViewById(R.id.header_right).performClick();
		waitFor(ask::isFinishing, 5000, "the question sent");

		ListView discussions = (ListView) page.findViewById(R.id.lv_talk);
		// The question, published second, is awaited as the first row.
		waitFor(() -> rowWithText(discussions, "主题句放在哪里？") != null, 5000, "the question on top of the teacher's discussions");
		discussions.setSelection(2); // the screen shows one row: scroll to the next
		waitFor(() -> rowWithText(discussions, "写作课的范文") != null, 5000, "the talk below it");
		// Teacher id 101 is the one under which the stub server keeps the discussions of the page
		// opened by code T2001.
		List<?> kept = TeachingBiz.getTeacherTalks(101, 1, 20);
		// The server's order matches the list, newest first: the question at index 0, then the
		// discussion talk.
		assertEquals(TTalk.TYPE_QUESTION, ((TTalk) kept.get(0)).getType());
		assertEquals(TTalk.TYPE_DISCUSSION, ((TTalk) kept.get(1)).getType());
	}
}

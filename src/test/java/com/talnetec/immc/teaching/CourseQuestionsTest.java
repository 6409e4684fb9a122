/*
 * One long test takes a student from a course's detail screen through its questions list, the ask
 * screen, the question's detail and the screen of all replies. Each screen is the one started by
 * the previous screen's click, as picked up by AppHost.follow. Sends finish asynchronously, so
 * every step waits until a row with the sent text appears before it goes on. The test ends by
 * reading the question back through TeachingBiz1, to check what the server stored, and by
 * confirming that the answer still shows on the question screen.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.AddProblemActivity;
import com.talnetec.immc.ui.teaching.course.AllReplyActivity;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.course.TProblemDetailActivity;
import com.talnetec.immc.ui.teaching.course.TProblemListActivity;
import com.talnetec.immc.ui.teaching.model.TAnswer;
import com.talnetec.immc.ui.teaching.model.TProblem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: from a course, the student asks a question, finds it in the course's questions,
 * opens it, answers it, and replies to the answer on the screen of all its replies; the teaching
 * server keeps the question, the answer and the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseQuestionsTest {

	@Test
	public void askListOpenAnswerAndReply() throws Exception {
		server();
		login();
		CourseDetailActivity1 detail = AppHost.start(CourseDetailActivity1.class,
				new Intent().putExtra("tcourse", recommended("数据结构")));
		lessonRow(detail, "绪论讲解");
		detail.findViewById(R.id.iv_teahing_course_msg).performClick();
		Activity list = AppHost.follow(detail);
		assertEquals(TProblemListActivity.class, list.getClass());

		// On the questions list, the header's right control opens the ask screen.
		list.findViewById(R.id.header_right).performClick();
		Activity ask = AppHost.follow(list);
		assertEquals(AddProblemActivity.class, ask.getClass());
		((EditText) ask.findViewById(R.id.et_problem_title)).setText("栈和队列有什么区别？");
		((EditText) ask.findViewById(R.id.et_problem_content)).setText("两者都是线性表，区别在哪里？");
		// On the ask screen, the same header control sends the question, and the screen finishing
		// marks the send as done.
		ask.findViewById(R.id.header_right).performClick();
		waitFor(ask::isFinishing, 5000, "the question sent");
		ListView problems = (ListView) list.findViewById(R.id.lv_problem);
		// The new question is expected on the list that opened the ask screen, so the list must
		// reload once the send is done.
		waitFor(() -> rowWithText(problems, "栈和队列有什么区别？") != null, 5000, "the question listed");

		rowWithText(problems, "栈和队列有什么区别？").performClick();
		// The question's detail is followed from the list, since the list's row click starts it.
		Activity question = AppHost.follow(list);
		assertEquals(TProblemDetailActivity.class, question.getClass());
		waitFor(() -> shows(question, "两者都是线性表，区别在哪里？"), 5000, "the question");
		((EditText) question.findViewById(R.id.et_write_answer_content)).setText("栈后进先出，队列先进先出");
		question.findViewById(R.id.tv_publish_comment).performClick();
		ListView answers = (ListView) question.findViewById(R.id.lv_answer);
		waitFor(() -> rowWithText(answers, "栈后进先出，队列先进先出") != null, 5000, "the answer");

		// The more-operation icon on the answer's own row opens the screen of all its replies.
		rowWithText(answers, "栈后进先出，队列先进先出").findViewById(R.id.iv_more_operation).performClick();
		Activity replies = AppHost.follow(question);
		assertEquals(AllReplyActivity.class, replies.getClass());
		((EditText) replies.findViewById(R.id.et_reply_content)).setText("明白了，谢谢");
		replies.findViewById(R.id.tv_send_reply).performClick();
		ListView replyList = (ListView) replies.findViewById(R.id.lv_reply);
		waitFor(() -> rowWithText(replyList, "明白了，谢谢") != null, 5000, "the reply among all replies");

		// Takes the first question on page 1, with 20 per page, as the one just asked, so the test
		// relies on that question coming first in the server's list.
		TProblem kept = (TProblem) TeachingBiz1.getProblemList("1", 1, 20).get(0);
		TAnswer answer = TeachingBiz1.getProblemDetail(kept.getId()).getAnswers().get(0);
		assertEquals("栈后进先出，队列先进先出", answer.getAnswerText());
		// Checks the first reply of the first answer, which only holds if the server had no
		// earlier answers or replies on this question.
		assertEquals("明白了，谢谢", answer.getReplies().get(0).getReplyText());
		assertTrue(shows(question, "栈后进先出，队列先进先出"));
	}
}

/*
 * Starts the push service with the teacher signed in, then has the student publish through the
 * server once for each kind and waits for each text to show. The first three are checked on the
 * Messages tab of MainActivity. The relation's message needs the teacher to have written in the
 * relation first, so the test sends its own message and waits for the publish job queue to empty
 * before the student writes. The finally block waits for every pushed-message job queue to drain
 * before the service is destroyed.
 */
package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.message.osr.OneStepRelationMessageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Job: a message of each kind (classroom, meeting, serving, one-step relation) written by another
 * user arrives by push and shows: the first three on the Messages tab, the relation's in its open
 * conversation (the tab lists no relations in this build, and the app keeps a relation only once
 * the user has written in it).
 */
@RunWith(RobolectricTestRunner.class)
public class PushedKindsTest {

	/**
	 * A substring match over all texts, unlike shows, so a row whose text holds more than the
	 * message still counts.
	 */
	static boolean showsWithin(Activity a, String text) {
		return AppHost.texts(a).stream().anyMatch(t -> t.contains(text));
	}

	@Test
	public void aMessageOfEachKindFromAnotherUserArrivesAndShows() throws Exception {
		teacher();
		ServiceController<IMService> im = startPushService();
		try {
			MainActivity main = AppHost.start(MainActivity.class, new Intent());
			((View) viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_tab_message)).getParent())
					.performClick();
			AppHost.settle();

			// Each publish is made as the student on a separate device. The module and service id
			// pick the classroom, the meeting or the serving, and pic is an empty JSON list.
			callAs(STUDENT, STUDENT_PWD, "CourseApi", "PublishInfo", "service_id", "1", "service_company_id", "1",
					"content", "老师，第三题的答案是多少？", "pic", "[]");
			waitFor(() -> showsWithin(main, "老师，第三题的答案是多少？"), 15000, "the classroom's message on the Messages tab");
			callAs(STUDENT, STUDENT_PWD, "MeetingApi", "PublishInfo", "service_id", "1", "service_company_id", "1",
					"content", "我会准时参加", "pic", "[]");
			waitFor(() -> showsWithin(main, "我会准时参加"), 15000, "the meeting's message on the Messages tab");
			callAs(STUDENT, STUDENT_PWD, "ServiceApi", "PublishInfo", "service_id", "2", "service_company_id", "1",
					"content", "补考安排已发布", "pic", "[]");
			waitFor(() -> showsWithin(main, "补考安排已发布"), 15000, "the serving's message on the Messages tab");

			Activity chat = AppHost.start(OneStepRelationMessageListActivity.class,
					new Intent().putExtra("one_step_relation", OneStepRelationBiz.getRelationList().get(0)));
			((EditText) chat.findViewById(R.id.et_content)).setText("收到");
			chat.findViewById(R.id.btn_send).performClick();
			ListView rows = (ListView) chat.findViewById(R.id.lv_osr);
			// Both must hold: no publish job left and the own message listed, so the relation is
			// kept before the student's message arrives.
			waitFor(() -> JobManagerHolder.getInstance().getPublishOneStepRelationMessageJobManager().count() == 0
					&& positionShowing(rows, "收到") >= 0, 10000, "my own message sent");
			callAs(STUDENT, STUDENT_PWD, "OneStepRelationApi", "publishOneStepRelationMessage", "one_step_relation_id", "G101",
					"one_step_relation_name", "信息工程学院", "content", "大会改到礼堂", "voice", "{}", "pic", "[]", "cloud_file", "[]");
			waitFor(() -> positionShowing(rows, "大会改到礼堂") >= 0, 15000, "the relation's message in its conversation");
		} finally {
			// Runs even when a check above fails, so jobs still handling a push finish before the
			// service is destroyed.
			waitFor(() -> JobManagerHolder.getInstance().getProcessPushedClassroomMsgJobManager().count() == 0
					&& JobManagerHolder.getInstance().getProcessPushedMeetingMsgJobManager().count() == 0
					&& JobManagerHolder.getInstance().getProcessPushedServingMsgJobManager().count() == 0
					&& JobManagerHolder.getInstance().getProcessPushedOneStepRelationMsgJobManager().count() == 0, 15000,
					"the pushed messages' jobs done");
			im.destroy();
			AppHost.settle();
		}
	}
}

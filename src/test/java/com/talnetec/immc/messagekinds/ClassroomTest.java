package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixvaren.android.view.SwitchButton;

import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.message.classroom.ClassroomDetailActivity;
import com.talnetec.immc.ui.message.classroom.ClassroomListActivity;
import com.talnetec.immc.ui.message.classroom.ClassroomMessageActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs: list my classrooms, open one and send it a text and a picture; read its detail and turn off
 * its notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

	@Test
	public void aTextSentToAClassroomShowsThere() throws Exception {
		teacher();
		Activity list = Home.openApp("微网课");
		assertTrue(list instanceof ClassroomListActivity);
		ListView rows = (ListView) list.findViewById(R.id.mlv_serving);
		waitFor(() -> rowWithText(rows, "大学英语课堂") != null, 10000, "the classrooms listed");
		rowWithText(rows, "高等数学课堂").performClick();
		Activity next = follow(list);
		assertTrue(next instanceof ClassroomMessageActivity1);

		((EditText) next.findViewById(R.id.et_content)).setText("下周一交作业");
		next.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("CourseApi", 1).size() > 0, 10000, "the text reaches the server");
		AppHost.settle();
		assertTrue("shown: " + AppHost.texts(next), shows(next, "下周一交作业"));
		assertEquals("下周一交作业", stored("CourseApi", 1).get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void aPictureSentToAClassroomIsKeptWithIt() throws Exception {
		teacher();
		Activity chat = openFromHome("微网课", "高等数学课堂");
		pickPicture(chat);
		waitFor(() -> stored("CourseApi", 1).size() > 0, 15000, "the picture reaches the server");
		JsonObject m = stored("CourseApi", 1).get(0).getAsJsonObject();
		assertEquals(chat.getString(R.string.pic), m.get("content").getAsString());
		JsonObject pic = m.getAsJsonArray("type_data").get(0).getAsJsonObject();
		assertEquals("image", pic.get("type").getAsString());
		assertTrue(pic.get("picurl").getAsString().contains("/files/"));
	}

	@Test
	public void theDetailShowsTheClassroomAndKeepsItsNotificationSwitch() throws Exception {
		teacher();
		Activity chat = openFromHome("微网课", "高等数学课堂");
		chat.findViewById(R.id.header_right).performClick();
		Activity detail = follow(chat);
		assertTrue(detail instanceof ClassroomDetailActivity);
		assertTrue(shows(detail, "高等数学课堂"));
		assertTrue(shows(detail, detail.getString(R.string.classroom_content) + "高等数学课堂消息"));
		assertTrue(shows(detail, detail.getString(R.string.creator) + "teacher"));
		assertTrue("a member may leave: " + AppHost.texts(detail), shows(detail, detail.getString(R.string.exit_classroom)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_operation).getVisibility());

		SwitchButton notify = (SwitchButton) detail.findViewById(R.id.switch_new_pl_notice);
		assertTrue(notify.isChecked());
		notify.performClick();
		assertFalse(AppLocalCache.getClassroomIfNotify(1));
		detail.finish();

		// opened again, the detail shows the switch as it was left
		chat.findViewById(R.id.header_right).performClick();
		Activity again = follow(chat);
		assertFalse(((SwitchButton) again.findViewById(R.id.switch_new_pl_notice)).isChecked());
	}
}

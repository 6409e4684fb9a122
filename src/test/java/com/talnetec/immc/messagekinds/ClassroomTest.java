package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.message.classroom.ClassroomListActivity;
import com.talnetec.immc.ui.message.classroom.ClassroomMessageActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: list my classrooms, open one and send it a text, which shows there and reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

	@Test
	public void aTextSentToAClassroomShowsThere() throws Exception {
		teacher();
		ClassroomListActivity list = AppHost.start(ClassroomListActivity.class,
				new Intent().putExtra("key_boolean", false));
		ListView rows = (ListView) list.findViewById(R.id.mlv_serving);
		waitFor(() -> rowWithText(rows, "大学英语课堂") != null, 10000, "my classrooms listed");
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
}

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
import com.talnetec.immc.ui.message.meeting.MeetingListActivity;
import com.talnetec.immc.ui.message.meeting.MeetingMessageActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: list my meetings, open one and send it a text, which shows there and reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	@Test
	public void aTextSentToAMeetingShowsThere() throws Exception {
		teacher();
		MeetingListActivity list = AppHost.start(MeetingListActivity.class,
				new Intent().putExtra("key_boolean", false));
		ListView rows = (ListView) list.findViewById(R.id.mlv_serving);
		waitFor(() -> rowWithText(rows, "期末教学工作会议") != null, 10000, "my meetings listed");
		rowWithText(rows, "期末教学工作会议").performClick();
		Activity next = follow(list);
		assertTrue(next instanceof MeetingMessageActivity1);

		((EditText) next.findViewById(R.id.et_content)).setText("会议改到三楼");
		next.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("MeetingApi", 1).size() > 0, 10000, "the text reaches the server");
		AppHost.settle();
		assertTrue("shown: " + AppHost.texts(next), shows(next, "会议改到三楼"));
		assertEquals("会议改到三楼", stored("MeetingApi", 1).get(0).getAsJsonObject().get("content").getAsString());
	}
}

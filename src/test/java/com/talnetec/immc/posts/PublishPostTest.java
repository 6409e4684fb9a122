package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs: write a post with a topic and find it under the topic; an empty post is refused. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

	static CreateWeiboActivity writer() {
		Intent i = new Intent();
		i.putExtra("organization_id", ORG);
		return AppHost.start(CreateWeiboActivity.class, i);
	}

	@Test
	public void writesAPostWithATopicAndFindsItUnderTheTopic() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		CreateWeiboActivity w = writer();
		String text = "明天运动会 #运动会# 大家加油";
		((EditText) w.findViewById(R.id.edt_weibo_content)).setText(text);
		w.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(ORG).contains(text), "the post kept by the stand-in");

		Intent i = new Intent();
		i.putExtra("topic", "#运动会#");
		i.putExtra("organization_id", ORG);
		TopicWeiboActivity topic = AppHost.start(TopicWeiboActivity.class, i);
		waitFor(() -> shows(topic, "大家加油"), "the post under its topic");
	}

	@Test
	public void refusesAPostWithNoTextAndNothingAttached() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		CreateWeiboActivity w = writer();
		w.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		assertEquals(w.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertTrue(s.posts(0).isEmpty());
	}
}

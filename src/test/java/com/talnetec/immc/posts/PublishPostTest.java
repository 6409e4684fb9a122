/*
 * Drives CreateWeiboActivity through the real buttons and checks what the server returned by
 * server() keeps. One test posts text, an image and a topic to organization 2 and reads it back
 * through TopicWeiboActivity and WeiboBiz. Another writes the first post of a topic opened from
 * Home, and a third submits an empty form. Each test takes its server first and signs in before
 * opening any screen.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/** Jobs: write a post with text, an image and a topic in the organization chosen and find it; an empty post is refused. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

	/** the photography society: who sees a post is the organization it is written in */
	static final int SOCIETY = 2;

	/**
	 * The organization id travels in the "organization_id" extra, and the test below expects the
	 * post to be kept under that id and no other.
	 */
	static CreateWeiboActivity writer(int org) {
		Intent i = new Intent();
		i.putExtra("organization_id", org);
		return AppHost.start(CreateWeiboActivity.class, i);
	}

	@Test
	public void writesAPostWithAnImageAndATopicForTheSocietyAndFindsItUnderTheTopic() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		CreateWeiboActivity w = writer(SOCIETY);
		// The text carries a topic between two # signs; the topic page is later opened with
		// exactly that tag, "#运动会#".
		String text = "明天运动会 #运动会# 大家加油";
		((EditText) w.findViewById(R.id.edt_weibo_content)).setText(text);

		// the picture: the picker is asked for pictures and answers with one file
		w.findViewById(R.id.ll_add_pic).performClick();
		// Item 0 of the chooser dialog must start the picker activity, whose intent is read next
		// for its requester id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(w).getNextStartedActivity();
		File png = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		ArrayList<IImage> images = new ArrayList<>();
		images.add(new LocalImage(png.getAbsolutePath()));
		// The reply is an EventBus event carrying the picker intent's "requester_id" (0 if
		// absent), which lets the writer take the images as its own; settle lets the event reach
		// the screen before the post is sent.
		EventBus.getDefault().post(new OnSelectImageMultipleEvent(pick.getLongExtra("requester_id", 0), images));
		AppHost.settle();

		w.findViewById(R.id.header_right).performClick();
		// The post must be kept under organization 2, and the next line checks that organization 1
		// received nothing.
		waitFor(() -> s.posts(SOCIETY).contains(text), "the post kept in the society");
		assertTrue(s.posts(ORG).isEmpty());

		Intent i = new Intent();
		i.putExtra("topic", "#运动会#");
		i.putExtra("organization_id", SOCIETY);
		TopicWeiboActivity topic = AppHost.start(TopicWeiboActivity.class, i);
		waitFor(() -> shows(topic, "大家加油"), "the post under its topic");
		// Asks WeiboBiz for the topic's posts in organization 2 with arguments 1 and 20, takes the
		// first entry and expects exactly one attached picture, the PNG made above.
		Weibo kept = (Weibo) WeiboBiz.retrieveWeibosByHotTopic(SOCIETY, "#运动会#", 1, 20, null).get(0);
		assertEquals(1, kept.getAttachPics().size());
	}

	@Test
	public void theFirstPostOfAnEmptyTopicShowsInItsOpenPage() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		// The topic page opened from Home prefills the writer with its tag, which is why append is
		// used: the kept text below starts with that tag followed by the typed words.
		TopicWeiboActivity topic = (TopicWeiboActivity) Home.openApp("竞赛活动"); // a topic with no posts yet
		topic.findViewById(R.id.tv_creat_weibo_for_topic).performClick();
		CreateWeiboActivity w = (CreateWeiboActivity) AppHost.follow(topic);
		((EditText) w.findViewById(R.id.edt_weibo_content)).append(" 报名今天截止");
		w.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(ORG).contains("#华北医学高校临床技能大赛# 报名今天截止"), "the post kept");
		// No new page is opened here; the topic page that was already open must refresh itself to
		// show the new post.
		waitFor(() -> shows(topic, "报名今天截止"), "the first post in the open topic page");
	}

	@Test
	public void refusesAPostWithNoTextAndNothingAttached() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		CreateWeiboActivity w = writer(ORG);
		// With no text and no image, the button only shows the please_input_content toast; the
		// server's posts for 0 stay empty.
		w.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		assertEquals(w.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertTrue(s.posts(0).isEmpty());
	}
}

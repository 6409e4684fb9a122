/*
 * Opens CreateWeiboActivity for organization 1 and checks two things the writer sends. A mention
 * written in the @name(id) form must reach the second student's AtMeActivity. A voice recorded
 * through AppHost.speak must be kept with the post, byte for byte, in the server's files. Both
 * tests submit with header_right and wait for the server to hold the post before checking anything
 * else.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.my.notification.AtMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Jobs of the post writer: a post mentioning a user reaches that user's mentions; a post with a recorded voice. */
@RunWith(RobolectricTestRunner.class)
public class WriterMentionVoiceTest {

	/** the writer as Home's "write" opens it */
	static CreateWeiboActivity writer() {
		Intent i = new Intent();
		i.putExtra("organization_id", ORG);
		return AppHost.start(CreateWeiboActivity.class, i);
	}

	@Test
	public void aPostMentioningAUserReachesTheirMentions() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		CreateWeiboActivity w = writer();
		((EditText) w.findViewById(R.id.edt_weibo_content)).setText("@赵同学(3) 明天一起去图书馆");
		w.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(ORG).size() == 1, "the post kept");

		// Signing in as another user makes AtMeActivity load that user's mentions rather than the
		// writer's.
		login(STUDENT2, STUDENT2_PWD);
		AtMeActivity atMe = AppHost.start(AtMeActivity.class, new Intent());
		waitFor(() -> shows(atMe, "明天一起去图书馆"), "the mention in the user's notices");
	}

	@Test
	public void aPostWithARecordedVoiceIsKeptWithItsVoice() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		CreateWeiboActivity w = writer();
		((EditText) w.findViewById(R.id.edt_weibo_content)).setText("听听这段口语练习");
		// Tapping the mic must reveal the record button's container before anything can be
		// recorded.
		w.findViewById(R.id.ll_mic).performClick();
		View hold = w.findViewById(R.id.btn_record);
		assertEquals(View.VISIBLE, w.findViewById(R.id.ll_record_btn_container).getVisibility());

		// AppHost.speak acts on the hold button and returns the bytes that the server's kept file
		// is compared with at the end.
		byte[] heard = AppHost.speak(hold);
		waitFor(() -> w.findViewById(R.id.ll_audio_module).getVisibility() == View.VISIBLE, "the voice attached");

		w.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(ORG).contains("听听这段口语练习"), "the post kept");
		// The first entry returned for arguments 0, 0 is taken as this post, the only one written
		// in this test.
		List<BaseModel> list = WeiboBiz.retrieveWeibos(0, 0, null);
		assertNotNull("the post has its voice", ((Weibo) list.get(0)).getAudio());
		byte[] kept = null;
		// Keeps the value of the last file whose name starts with voice_; if there is none, kept
		// stays null and the array comparison fails.
		for (Map.Entry<String, byte[]> f : s.files().entrySet())
			if (f.getKey().startsWith("voice_"))
				kept = f.getValue();
		assertArrayEquals("the stand-in keeps the voice", heard, kept);
	}
}

/*
 * Checks that leaving CreateWeiboActivity with unsent text and agreeing to keep it stores a draft
 * instead of posting. The draft then appears in WeiboDraftActivity, reopens in the editor when
 * tapped, and is removed from WeiboDraftDao once it has been sent.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.WeiboDraftDao;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.my.WeiboDraftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Job: leave a post unsent and keep it as a draft, find it under drafts and send it. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

	@Test
	public void savesADraftFindsItAndSendsIt() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		Intent i = new Intent();
		// The editor is opened for ORG, which is the list the sent post is later expected in.
		i.putExtra("organization_id", ORG);
		CreateWeiboActivity w = AppHost.start(CreateWeiboActivity.class, i);
		((EditText) w.findViewById(R.id.edt_weibo_content)).setText("社团招新海报草稿");
		// Going back with text in the box raises the keep-or-discard prompt, and its positive
		// button keeps the text.
		w.onBackPressed();
		AppHost.settle();
		AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
		keep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// Nothing has reached the server at this point: s.posts(0) is still empty.
		assertTrue(s.posts(0).isEmpty());

		WeiboDraftActivity drafts = AppHost.start(WeiboDraftActivity.class, new Intent());
		waitFor(() -> shows(drafts, "社团招新海报草稿"), "the draft listed");
		ListView lv = drafts.findViewById(R.id.lv_weibo_draft);
		// The first row is tapped, which relies on this draft being the only one listed.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		Activity again = AppHost.follow(drafts);
		assertEquals(CreateWeiboActivity.class, again.getClass());
		again.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(ORG).contains("社团招新海报草稿"), "the draft sent");
		// Sending clears the draft from the store, checked through the DAO's count rather than the
		// screen.
		waitFor(() -> WeiboDraftDao.getInstance().getDraftCount() == 0, "the draft gone from the store");
	}
}

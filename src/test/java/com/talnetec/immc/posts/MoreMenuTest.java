/*
 * Tests the items of a post's "more" menu on WeiboDetailActivity: copying the text, deleting one's
 * own post, the shorter menu shown on another user's post, sharing to another organization through
 * OrganizationSelectActivity, and moving a post there. more and confirm open the menu, pick an
 * item by index, and press a prompt's positive button. Results are read from the clipboard, the
 * StubServer's per-organization post lists and UserWeiboActivity.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.OrganizationSelectActivity;
import com.talnetec.immc.ui.home.WeiboDetailActivity;
import com.talnetec.immc.ui.my.UserWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Jobs under a post's "more" menu: copy its text, delete it, share it to another organization,
 * and move it to another organization.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

	/** the photography society, which the student belongs to besides the official organization */
	static final int SOCIETY = 2;

	/**
	 * Publishes as whoever is signed in, to ORG, with no pictures or other extras.
	 */
	static Weibo post(String text) throws Exception {
		return WeiboBiz.publishWeibo(ORG, text, "[]", "[]", "", "", "", "");
	}

	/** the "more" menu of the post's screen, and a tap on its item */
	static void more(WeiboDetailActivity detail, int item) {
		// Opens the menu from header_right, taps the item at index item, then settles so that any
		// prompt or screen it opens is ready.
		detail.findViewById(R.id.header_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppHost.settle();
	}

	/**
	 * Presses the positive button of whichever alert dialog opened most recently, so it must
	 * follow the step that raises the prompt.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void copiesOnesPostAndDeletesIt() throws Exception {
		StubServer s = server();
		User me = login(STUDENT, STUDENT_PWD);
		// The second post gives the user's post list something to wait for after the deleted one
		// is gone.
		post("周末一起去爬山");
		Weibo w = post("这条发错了请忽略");
		WeiboDetailActivity detail = ForwardFavouriteTest.open(w);

		more(detail, 3); // copy
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("这条发错了请忽略", clip.getText().toString());

		more(detail, 4); // delete, then the prompt
		confirm();
		// A successful delete closes the post's screen.
		waitFor(detail::isFinishing, "the post's screen closed");
		assertFalse(s.posts(ORG).contains("这条发错了请忽略"));
		Intent i = new Intent();
		i.putExtra("user", me);
		// The user's own posts screen is opened for the signed-in user, whose object login
		// returned.
		UserWeiboActivity mine = AppHost.start(UserWeiboActivity.class, i);
		waitFor(() -> shows(mine, "周末一起去爬山"), "one's posts");
		assertFalse(shows(mine, "这条发错了请忽略"));
	}

	@Test
	public void anotherUsersPostOffersNoDelete() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		Weibo w = post("本周五下午全校大扫除");
		login(STUDENT, STUDENT_PWD);
		WeiboDetailActivity detail = ForwardFavouriteTest.open(w);
		detail.findViewById(R.id.header_right).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Another user's post gives a menu of four items, and none of them is the delete label.
		assertEquals(4, menu.getListView().getCount());
		assertFalse(offers(menu, detail.getString(R.string.delete)));
	}

	/**
	 * Compares the text of each list item with the label and returns true on the first match.
	 */
	static boolean offers(AlertDialog menu, String item) {
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (item.equals(String.valueOf(menu.getListView().getItemAtPosition(i))))
				return true;
		return false;
	}

	@Test
	public void sharesAPostToAnotherOrganization() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		Weibo w = post("图书馆新到一批摄影杂志");
		WeiboDetailActivity detail = ForwardFavouriteTest.open(w);
		// Item 0 leads to OrganizationSelectActivity, which follow returns.
		more(detail, 0);
		OrganizationSelectActivity select = (OrganizationSelectActivity) AppHost.follow(detail);
		waitFor(() -> rowWithText(select, "摄影协会") != null, "the organizations to share to");
		rowWithText(select, "摄影协会").performClick();
		select.findViewById(R.id.header_right).performClick();
		// The share asks for confirmation in a custom dialog, and tv_share_comment_ok confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_comment_ok).performClick();
		// Exactly one post in the society, which is the shared one.
		waitFor(() -> s.posts(SOCIETY).size() == 1, "the post shared to the society");
		assertEquals("图书馆新到一批摄影杂志", s.posts(SOCIETY).get(0));
	}

	/** the menu offers the move to admins when the settings turn it on; its screen, as the menu opens it */
	@Test
	public void movesAPostToAnotherOrganization() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		Weibo w = post("摄影协会招新海报初稿");
		Intent i = new Intent();
		// The extras are those that the javadoc says the menu passes when it opens this screen.
		i.putExtra("share_action_key", 16);
		i.putExtra("weibo", w);
		OrganizationSelectActivity select = AppHost.start(OrganizationSelectActivity.class, i);
		waitFor(() -> rowWithText(select, "摄影协会") != null, "the organizations to move to");
		rowWithText(select, "摄影协会").performClick();
		// Picking an organization raises a prompt, and its positive button makes the move.
		confirm();
		waitFor(() -> s.posts(SOCIETY).contains("摄影协会招新海报初稿"), "the post in the society");
		// A move, unlike a share, leaves no copy in ORG.
		assertFalse(s.posts(ORG).contains("摄影协会招新海报初稿"));
	}
}

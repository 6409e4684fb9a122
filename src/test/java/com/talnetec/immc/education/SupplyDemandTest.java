/*
 * Exercises the supply-and-demand screens of two Home apps: the lost-and-found app lists demands
 * and the trade app lists supplies. Screens are chained by hand. Each started intent is taken with
 * nextStartedOf or peekNextStartedActivityForResult and started with AppHost.start, and results
 * are handed back with receiveResult, since started activities neither run nor return on their own
 * here. Stored records are read back through SupplyDemandBiz, or by reopening a detail with the
 * same intent.
 */
package com.talnetec.immc.education;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SupplyDemandBiz;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.ui.home.ChooseErShouTypeActivity;
import com.talnetec.immc.ui.home.app.supply_demand.ChooseSupplyDemandTypeActivity;
import com.talnetec.immc.ui.home.app.supply_demand.CreateSupplyDemandActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandCommentActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/**
 * Jobs: the demand list shows the posted demands; a student posts one, opens it and comments on it
 * (an empty comment is refused). The supply list filtered by category; a supply posted with a
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplyDemandTest {

	@Before
	public void newEventBus() throws Exception { // as in a new process: no screens of earlier tests listening
		AppHost.newEventBus();
	}

	@Test
	public void postsADemandOpensItAndCommentsOnIt() throws Exception {
		server();
		AppHost.signIn(STUDENT, STUDENT_PWD);
		SupplyDemandActivity list = (SupplyDemandActivity) openApp("微失物"); // the lost-and-found app: demands
		waitFor(() -> showsIn(list, "求购二手显示器一台"), 10000, "the demands");
		assertFalse(showsIn(list, "出售《数据结构》教材，九成新")); // a supply

		// post: what the header menu's "send" starts
		CreateSupplyDemandActivity create = AppHost.start(CreateSupplyDemandActivity.class,
				new Intent(list, CreateSupplyDemandActivity.class).putExtra("action", 54));
		create.findViewById(R.id.ll_type).performClick();
		// The type picker is started for a result, so it is peeked from the for-result queue, and
		// its answer must be passed back by hand.
		Intent pick = shadowOf(create).peekNextStartedActivityForResult().intent;
		assertEquals(ChooseSupplyDemandTypeActivity.class.getName(), pick.getComponent().getClassName());
		ChooseSupplyDemandTypeActivity choose = AppHost.start(ChooseSupplyDemandTypeActivity.class, pick);
		ViewGroup rows = (ViewGroup) choose.findViewById(R.id.ll_container);
		// Rows carry an Integer tag, and every row whose tag equals 1 is clicked.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Integer.valueOf(1).equals(rows.getChildAt(i).getTag()))
				rows.getChildAt(i).performClick(); // Services
		// The picker's result code and intent are handed to the create screen just as it would
		// receive them on return.
		shadowOf(create).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		((EditText) create.findViewById(R.id.edt_content)).setText("求借一台投影仪，周五用");
		create.findViewById(R.id.header_right).performClick();
		// Posting finishes the create screen, and waiting on isFinishing covers the request done
		// in the background.
		waitFor(create::isFinishing, 10000, "the demand posted");
		// The list shows the new demand without the test handing it any result.
		waitFor(() -> showsIn(list, "求借一台投影仪，周五用"), 5000, "the new demand in the list");

		// open it
		View row = row(list, "求借一台投影仪，周五用");
		row.performClick();
		Intent detailIntent = nextStartedOf(SupplyDemandDetailActivity.class);
		SupplyDemandDetailActivity detail = AppHost.start(SupplyDemandDetailActivity.class, detailIntent);
		waitFor(() -> shows(detail, "李明"), 10000, "the demand's detail");
		assertTrue(shows(detail, "求借一台投影仪，周五用"));
		// A new demand starts with no comments, so the no-comment text shows.
		assertTrue(shows(detail, detail.getString(R.string.no_comment_current)));

		// comment on it: an empty one is refused
		detail.findViewById(R.id.ll_action_comment).performClick();
		Intent commentIntent = nextStartedOf(SupplyDemandCommentActivity.class);
		SupplyDemandCommentActivity comment = AppHost.start(SupplyDemandCommentActivity.class, commentIntent);
		comment.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		assertEquals(comment.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.edt_comment_content)).setText("我有一台，可以借你");
		comment.findViewById(R.id.header_right).performClick();
		waitFor(comment::isFinishing, 10000, "the comment sent");
		// The comment screen finishes with result code 38, the result the next test hands back to
		// the detail.
		assertEquals(38, shadowOf(comment).getResultCode());

		// opened again, the demand shows the comment
		SupplyDemandDetailActivity again = AppHost.start(SupplyDemandDetailActivity.class, detailIntent);
		waitFor(() -> shows(again, "我有一台，可以借你"), 10000, "the comment under the demand");
	}

	@Test
	public void aDemandClosedAfterACommentShowsTheNewCountInTheList() throws Exception {
		server();
		AppHost.signIn(STUDENT, STUDENT_PWD);
		SupplyDemandActivity list = (SupplyDemandActivity) openApp("微失物");
		waitFor(() -> showsIn(list, "求购二手显示器一台"), 10000, "the demands");
		row(list, "求购二手显示器一台").performClick();
		Intent detailIntent = nextStartedOf(SupplyDemandDetailActivity.class);
		SupplyDemandDetailActivity detail = AppHost.start(SupplyDemandDetailActivity.class, detailIntent);
		waitFor(() -> shows(detail, "求购二手显示器一台"), 10000, "the demand's detail");
		detail.findViewById(R.id.ll_action_comment).performClick();
		Intent commentIntent = nextStartedOf(SupplyDemandCommentActivity.class);
		SupplyDemandCommentActivity comment = AppHost.start(SupplyDemandCommentActivity.class, commentIntent);
		((EditText) comment.findViewById(R.id.edt_comment_content)).setText("我有一台旧的，便宜卖");
		comment.findViewById(R.id.header_right).performClick();
		waitFor(comment::isFinishing, 10000, "the comment sent");
		// The detail gets the comment screen's result by hand, as it would on return.
		shadowOf(detail).receiveResult(commentIntent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());

		// closed, the detail hands the changed demand back to the list
		detail.findViewById(R.id.header_left).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The one comment this test adds makes the row's count read 1.
		waitFor(() -> "1".equals(((TextView) row(list, "求购二手显示器一台").findViewById(R.id.tv_comment_count)).getText().toString()),
				5000, "the comment counted in the list");
	}

	@Test
	public void filtersTheSuppliesByCategoryAndPostsOneWithAPicture() throws Exception {
		server();
		AppHost.signIn(STUDENT, STUDENT_PWD);
		SupplyDemandActivity list = (SupplyDemandActivity) openApp("微交易"); // the trade app: supplies
		waitFor(() -> showsIn(list, "出售《数据结构》教材，九成新"), 10000, "the supplies");
		assertFalse(showsIn(list, "求购二手显示器一台")); // a demand

		// the menu's filter: digital products, then books
		menu(list, 1);
		// Dialog items are chosen by position, so the order of the filter dialog's items matters
		// here.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(() -> !showsIn(list, "出售《数据结构》教材，九成新"), 10000, "no digital products");
		menu(list, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> showsIn(list, "出售《数据结构》教材，九成新"), 10000, "the books");

		// the menu's send: a supply of books with a picture
		menu(list, 0);
		Intent createIntent = nextStartedOf(CreateSupplyDemandActivity.class);
		assertEquals(53, createIntent.getIntExtra("action", 0));
		CreateSupplyDemandActivity create = AppHost.start(CreateSupplyDemandActivity.class, createIntent);
		create.findViewById(R.id.ll_type).performClick();
		Intent pick = shadowOf(create).peekNextStartedActivityForResult().intent;
		assertEquals(ChooseErShouTypeActivity.class.getName(), pick.getComponent().getClassName());
		ChooseErShouTypeActivity choose = AppHost.start(ChooseErShouTypeActivity.class, pick);
		ViewGroup rows = (ViewGroup) choose.findViewById(R.id.ll_container);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Integer.valueOf(0).equals(rows.getChildAt(i).getTag()))
				rows.getChildAt(i).performClick(); // Books
		shadowOf(create).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		((EditText) create.findViewById(R.id.edt_content)).setText("出售九成新台灯一个");
		// Adding a local image starts a picker, and its answer arrives as an event rather than an
		// activity result.
		create.findViewById(R.id.tv_add_image_from_local).performClick();
		Intent picker = shadowOf(create).getNextStartedActivity();
		File png = File.createTempFile("lamp", ".png");
		// A 64×64 RGB PNG is written with the desktop ImageIO, since these tests run on the JVM.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		ArrayList<IImage> images = new ArrayList<>();
		images.add(new LocalImage(png.getAbsolutePath()));
		// The event carries the requester_id read from the picker's intent, or 0 if it has none,
		// together with the one image.
		EventBus.getDefault().post(new OnSelectImageMultipleEvent(picker.getLongExtra("requester_id", 0), images));
		// Settling lets the create screen handle the event before the post is sent.
		AppHost.settle();
		create.findViewById(R.id.header_right).performClick();
		waitFor(create::isFinishing, 10000, "the supply posted");

		waitFor(() -> showsIn(list, "出售九成新台灯一个"), 5000, "the new supply in the list");
		// The row's picture strip shows when the supply carries a picture.
		View pictures = row(list, "出售九成新台灯一个").findViewById(R.id.hs_supply_demand_list_item_attach_pic_module);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		row(list, "出售九成新台灯一个").performClick();
		SupplyDemandDetailActivity detail = AppHost.start(SupplyDemandDetailActivity.class, nextStartedOf(SupplyDemandDetailActivity.class));
		waitFor(() -> shows(detail, "出售九成新台灯一个"), 10000, "the supply's detail");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hs_supply_demand_detail_attach_pic_module).getVisibility());
		// Read back as book supplies of the trade app, the first entry is the new one, with one
		// attached picture.
		SupplyDemand kept = (SupplyDemand) SupplyDemandBiz.retrieveSupplyDemands(SupplyDemand.SupplyDemandCategory.BOOK,
				SupplyDemand.SupplyDemandType.SUPPLY, "app_trade").get(0);
		assertEquals("出售九成新台灯一个", kept.getContent());
		assertEquals(1, kept.getAttachPics().size());
	}

	/** taps an item of the header's more-action menu (0 send, 1 filter) */
	private static void menu(SupplyDemandActivity list, int item) {
		list.findViewById(R.id.header_right).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) window.getContentView().findViewById(R.id.list_view)).performItemClick(null, item, item);
		AppHost.settle();
	}

	/** whether a text on the screen holds part (the list's rows put a label before the content) */
	private static boolean showsIn(Activity a, String part) {
		return AppHost.texts(a).stream().anyMatch(t -> t.contains(part));
	}

	private static View row(Activity list, String content) {
		ViewGroup lv = (ViewGroup) list.findViewById(R.id.lv_supply_demand_list);
		// Only the list's current child views are checked, so a row scrolled out of view is not
		// found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tv_supply_demand_list_item_content_Introduction);
			if (t != null && t.getText().toString().contains(content))
				return lv.getChildAt(i);
		}
		throw new AssertionError("no row " + content);
	}

	private static Intent nextStartedOf(Class<?> cls) {
		// Started intents are taken off the queue until one targets cls, and those before it are
		// dropped, so each intent can be read only once.
		for (Intent i = nextStarted(); i != null; i = nextStarted())
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
				return i;
		throw new AssertionError(cls.getSimpleName() + " not started");
	}
}

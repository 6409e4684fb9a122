/*
 * Drives the asset screens end to end against the test server and checks each step both on screen
 * and through AssetsManageBiz. Each test logs in, opens the asset app from Home, and waits for
 * AssetSearchActivity.authority before using the search screen. Clicks start activities, and
 * AppHost.follow takes up the screen each one led to. waitFor is given a condition, a limit in
 * milliseconds and a description.
 */
package com.talnetec.immc.assets;

import static com.talnetec.immc.cloud.Clouds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.ui.home.app.asset_manage.AssetCreateActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetDetailActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetListActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import de.greenrobot.event.EventBus;

/**
 * Jobs: a teacher creates an asset with a picture for a code not yet known (as the
 * scanner opens the create screen), sees it listed, finds it by its number on the search screen and
 * deletes it; opens an asset found and edits it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	@Test
	public void createListSearchDelete() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		AssetSearchActivity search = (AssetSearchActivity) Home.openApp("资产管理");
		// The rights arrive after the screen opens; the static field turning non-null is the only
		// sign the test has that they did.
		waitFor(() -> AssetSearchActivity.authority != null, 10000, "the rights read");

		// the scanner, opened from the search screen, passes its search option on with an unknown code
		search.findViewById(R.id.header_right).performClick();
		// The scanner itself is not run; only its start intent is read, for the search option the
		// create screen expects.
		Intent scanner = org.robolectric.Shadows.shadowOf(search.getApplication()).getNextStartedActivity();
		// key_string carries the unknown code, which the create screen puts into its serial field,
		// as the next assert shows.
		AssetCreateActivity create = AppHost.start(AssetCreateActivity.class, new Intent()
				.putExtra("key_string", "SN-7788").putExtra("asset_search_option", scanner.getSerializableExtra("asset_search_option")));
		assertEquals("SN-7788", ((EditText) create.findViewById(R.id.edt_sn)).getText().toString());
		((EditText) create.findViewById(R.id.edt_model)).setText("HP-4500");
		((EditText) create.findViewById(R.id.edt_remark)).setText("打印机");
		// a picture: the add cell asks the picker, which answers with one file
		GridView pics = (GridView) create.findViewById(R.id.gv_image);
		// With no pictures yet, position 0 is the add cell; its click starts the picker with a
		// requester id.
		pics.getAdapter().getView(0, null, pics).performClick();
		Intent pick = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
		File png = File.createTempFile("asset", ".png");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		ArrayList<IImage> images = new ArrayList<>();
		images.add(new LocalImage(png.getAbsolutePath()));
		// The picker's answer comes back on the default EventBus, matched by the requester id from
		// the picker intent; a missing extra gives 0.
		EventBus.getDefault().post(new OnSelectImageMultipleEvent(pick.getLongExtra("requester_id", 0), images));
		AppHost.settle();
		assertEquals(2, pics.getAdapter().getCount()); // the picture, then the add cell
		// header_right is the save action; the test waits for the screen to finish as the sign the
		// create went through.
		create.findViewById(R.id.header_right).performClick();
		waitFor(create::isFinishing, 10000, "the asset created");
		AssetListActivity list = (AssetListActivity) AppHost.follow(create);
		waitFor(() -> AppHost.texts(list).contains("HP-4500"), 10000, "the new asset listed");
		// Checks the server side too: the asset found by its full serial holds exactly the one
		// picture.
		assertEquals(1, AssetsManageBiz.findAssetsBySn("SN-7788").getAttachPicList().size());

		((EditText) search.findViewById(R.id.edt_sn)).setText("7788");
		search.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		AssetListActivity found = (AssetListActivity) AppHost.follow(search);
		waitFor(() -> AppHost.texts(found).contains("打印机"), 10000, "the asset found by its number");
		assertTrue(AppHost.texts(found).contains(found.getString(R.string.how_many_record_format, 1)));

		ListView lv = (ListView) found.findViewById(R.id.lv);
		// getChildAt counts header views, so the first data row sits at the header count.
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		AppHost.settle();
		AssetDetailActivity detail = (AssetDetailActivity) AppHost.follow(found);
		assertTrue(AppHost.texts(detail).contains("SN-7788"));
		// On the detail screen the grid holds just the picture, with no add cell, unlike the
		// create screen's two.
		assertEquals(1, ((GridView) detail.findViewById(R.id.gv_image)).getAdapter().getCount());
		detail.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the detail menu is delete (0 is edit, as openAndEdit uses); the value goes in
		// as both position and id.
		menu.getListView().performItemClick(null, 1, 1); // delete
		AppHost.settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing, 10000, "the asset deleted");
		AppHost.settle();
		// The list opened earlier is still alive and must no longer show the asset without a new
		// search.
		assertTrue(!AppHost.texts(found).contains("打印机"));

		// The same field text searched again must now give zero records.
		search.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		AssetListActivity none = (AssetListActivity) AppHost.follow(search);
		waitFor(() -> AppHost.texts(none).contains(none.getString(R.string.how_many_record_format, 0)), 10000,
				"nothing found after the delete");
	}

	@Test
	public void openAndEdit() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		long now = System.currentTimeMillis() / 1000;
		String dept = App.getCurrentUser().getCollege(); // the teacher's, which the search keeps to
		// Created directly through the business layer, so the test starts from a known asset
		// rather than from the create screen.
		AssetsManageBiz.create(dept, "", "LJ-2200", "打印机", "SN-5501", "", "", "", "", "", now, now, "");
		AssetSearchActivity search = (AssetSearchActivity) Home.openApp("资产管理");
		waitFor(() -> AssetSearchActivity.authority != null, 10000, "the rights read");
		((EditText) search.findViewById(R.id.edt_sn)).setText("5501");
		search.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		AssetListActivity found = (AssetListActivity) AppHost.follow(search);
		waitFor(() -> AppHost.texts(found).contains("LJ-2200"), 10000, "the asset found");

		ListView lv = (ListView) found.findViewById(R.id.lv);
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		AppHost.settle();
		AssetDetailActivity detail = (AssetDetailActivity) AppHost.follow(found);
		detail.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		// Item 0 of the same menu is edit; it opens AssetCreateActivity filled with the asset.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // edit
		AppHost.settle();
		AssetCreateActivity edit = (AssetCreateActivity) AppHost.follow(detail);
		EditText remark = (EditText) edit.findViewById(R.id.edt_remark);
		assertEquals("打印机", remark.getText().toString());
		remark.setText("激光打印机");
		((EditText) edit.findViewById(R.id.edt_detail_location)).setText("A101");
		edit.findViewById(R.id.header_right).performClick();
		waitFor(edit::isFinishing, 10000, "the asset saved");
		AppHost.settle();
		// Saving the edit also closes the detail screen it was opened from.
		assertTrue(detail.isFinishing());
		// The location is read back from the server by serial, so the new value was really stored.
		assertEquals("A101", AssetsManageBiz.findAssetsBySn("SN-5501").getLocation());
		waitFor(() -> AppHost.texts(found).contains("激光打印机"), 10000, "the list showing the change");
	}

	/** The search's picture and in-service options: "yes" keeps only the assets that have it, "no" only those that don't. */
	@Test
	public void searchOptions() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		// Both values are in seconds; day is 86,400.
		long now = System.currentTimeMillis() / 1000, day = 24 * 3600;
		String dept = App.getCurrentUser().getCollege(), pic = "http://127.0.0.1:18080/files/a.jpg";
		// SN-1 has a picture and a span from a day ago to a day ahead; SN-2 has neither, its span
		// having ended a day ago.
		AssetsManageBiz.create(dept, "", "HP-4500", "打印机", "SN-1", "", "", "", "", "", now - day, now + day,
				"[{\"type\":\"image\",\"picurl\":\"" + pic + "\",\"thumbmiddleurl\":\"" + pic + "\"}]");
		AssetsManageBiz.create(dept, "", "LJ-2200", "旧打印机", "SN-2", "", "", "", "", "", now - 3 * day, now - day, "");
		AssetSearchActivity search = (AssetSearchActivity) Home.openApp("资产管理");
		waitFor(() -> AssetSearchActivity.authority != null, 10000, "the rights read");

		// the options' choices: any, yes, no
		assertEquals("HP-4500", found(search, R.id.tv_have_image_click, 1));
		assertEquals("LJ-2200", found(search, R.id.tv_have_image_click, 2));
		// The picture option goes back to any before the in-service option is tried, or both
		// filters would apply at once.
		choose(search, R.id.tv_have_image_click, 0);
		assertEquals("HP-4500", found(search, R.id.tv_in_service_click, 1));
		assertEquals("LJ-2200", found(search, R.id.tv_in_service_click, 2));
	}

	private static void choose(AssetSearchActivity search, int option, int choice) {
		search.findViewById(option).performClick();
		AppHost.settle();
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		AppHost.settle();
	}

	/** Chooses an option and searches; gives the one asset model listed. */
	private static String found(AssetSearchActivity search, int option, int choice) {
		choose(search, option, choice);
		search.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		AssetListActivity list = (AssetListActivity) AppHost.follow(search);
		// The wait only ends on a one-record list, so a filter that lets both assets through fails
		// here by timing out.
		waitFor(() -> AppHost.texts(list).contains(list.getString(R.string.how_many_record_format, 1)), 10000,
				"one asset found");
		// Gives null when neither known model is on screen, which fails the caller's assertEquals.
		return AppHost.texts(list).contains("HP-4500") ? "HP-4500" : AppHost.texts(list).contains("LJ-2200") ? "LJ-2200" : null;
	}

}

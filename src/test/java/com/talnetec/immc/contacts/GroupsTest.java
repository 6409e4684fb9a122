/*
 * Covers the group job from start to end. The teacher creates a group from GroupListActivity with
 * a name and a picture, a student joins it from her list, and the creator opens its details and
 * members and then leaves it. Logging in as another user switches who the app acts for. Device
 * calls made as the teacher read the server's view through SearchCompany. The picture picker is
 * answered by posting the selection event carrying the picker intent's requester id.
 */
package com.talnetec.immc.contacts;

import static com.talnetec.immc.contacts.Contacts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.group.CreateGroupActivity;
import com.talnetec.immc.ui.home.app.group.GroupDetailActivity;
import com.talnetec.immc.ui.home.app.group.GroupListActivity;
import com.talnetec.immc.ui.my.MyColleagueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import de.greenrobot.event.EventBus;

/** Job: create a group with a picture, have a member join, find it in the list, open it, leave it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	/** The group list (all groups), once it has loaded. */
	static GroupListActivity groupList(String shown) {
		GroupListActivity list = AppHost.start(GroupListActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.lv_group);
		// Rows appear only after the list loads in the background; shown names a group expected in
		// it.
		waitFor(() -> rowWithText(lv, shown) != null, "the group list showing " + shown);
		return list;
	}

	/** The groups as the stand-in lists them for this device (all, or only the device user's). */
	static JsonObject group(Device d, boolean all, String name) throws Exception {
		// Only this one response, asked with count 20, is searched. Returns null when no group has
		// exactly that name.
		JsonArray groups = d.call("OrganizationApi", "SearchCompany", "company_name", "", "max_id", "0",
				"is_all", all ? "1" : "0", "count", "20").getAsJsonArray();
		for (JsonElement e : groups) {
			if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void createsAGroupWithAPictureFindsItOpensItAndLeavesIt() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		GroupListActivity list = groupList("示范学院摄影协会");
		list.findViewById(R.id.header_right).performClick();
		Activity create = AppHost.follow(list);
		assertEquals(CreateGroupActivity.class, create.getClass());

		// no name: asked for one, nothing created
		create.findViewById(R.id.btn_ok).performClick();
		AppHost.settle();
		assertEquals(str(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.edt_group_name)).setText("篮球社");
		((EditText) create.findViewById(R.id.edt_group_short_name)).setText("篮球");
		((EditText) create.findViewById(R.id.edt_group_summary)).setText("每周三下午打球");

		// the picture: the picker is asked for one and answers with a file
		create.findViewById(R.id.rl_logo).performClick();
		Intent pick = nextStarted();
		// The picker intent's requester_id is echoed in the event posted below, tying the chosen
		// image to this request.
		long requester = pick.getLongExtra("requester_id", 0);
		File png = File.createTempFile("logo", ".png");
		// A blank 64 by 64 RGB image written as PNG gives the event a real image file to hand
		// back.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		EventBus.getDefault().post(new OnSelectImageSingleEvent(requester, new LocalImage(png.getAbsolutePath())));
		ImageView logo = create.findViewById(R.id.iv_logo);
		// A drawable in iv_logo is the sign that the chosen picture was taken up.
		waitFor(() -> logo.getDrawable() != null, "the picture uploaded");

		create.findViewById(R.id.btn_ok).performClick();
		// The create screen finishes itself once the group is made.
		waitFor(create::isFinishing, "the group created");
		ListView lv = list.findViewById(R.id.lv_group);
		waitFor(() -> rowWithText(lv, "篮球社") != null, "the new group in the list");

		Device teacher = new Device(TEACHER, TEACHER_PWD);
		JsonObject made = group(teacher, false, "篮球社");
		assertNotNull(made);
		// The logo field holds a URL; opening it and reading at least one byte shows the picture
		// was stored on the server.
		try (InputStream in = new URL(made.get("logo").getAsString()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		// a member: 李同学 joins from the group list
		login(STUDENT, STUDENT_PWD);
		GroupListActivity hers = groupList("篮球社");
		ListView hersLv = hers.findViewById(R.id.lv_group);
		// Each row has a state button whose text is join_group until the user joins and exit_group
		// after.
		Button join = rowWithText(hersLv, "篮球社").findViewById(R.id.btn_group_item_state);
		assertEquals(str(R.string.join_group), join.getText().toString());
		join.performClick();
		// The row is fetched again on each poll rather than reusing the button found above.
		waitFor(() -> str(R.string.exit_group).equals(
				((Button) rowWithText(hersLv, "篮球社").findViewById(R.id.btn_group_item_state)).getText().toString()),
				"joined");

		// the creator opens it: details, its members, and leaves it
		login(TEACHER, TEACHER_PWD);
		GroupListActivity again = groupList("篮球社");
		tapRow((ListView) again.findViewById(R.id.lv_group), "篮球社");
		Activity detail = AppHost.follow(again);
		assertEquals(GroupDetailActivity.class, detail.getClass());
		assertEquals("篮球社", ((TextView) detail.findViewById(R.id.tv_group_detail_name)).getText().toString());
		// The master field is the creator label followed by the creator's name.
		assertEquals(str(R.string.creator) + "王老师",
				((TextView) detail.findViewById(R.id.tv_group_detail_master)).getText().toString());

		detail.findViewById(R.id.ll_group_detail_member).performClick();
		Activity members = AppHost.follow(detail);
		assertEquals(MyColleagueActivity.class, members.getClass());
		ListView memberList = members.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(memberList, "李同学") != null, "the group's members");

		// While the viewer is a member, header right reads exit, and tapping it asks for
		// confirmation first.
		TextView headerRight = detail.findViewById(R.id.header_right);
		assertEquals(str(R.string.exit), headerRight.getText().toString());
		headerRight.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After leaving, the same button reads join_group and the detail screen stays open.
		waitFor(() -> str(R.string.join_group).equals(headerRight.getText().toString()), "left the group");
		assertEquals(View.GONE, detail.findViewById(R.id.ll_group_detail_msg).getVisibility());
		// The group is gone from the teacher's own groups but still listed among all groups, with
		// 李同学 as its one member.
		assertEquals(null, group(teacher, false, "篮球社"));
		assertEquals(1, group(teacher, true, "篮球社").get("member_count").getAsInt());
		assertFalse(detail.isFinishing());
	}
}

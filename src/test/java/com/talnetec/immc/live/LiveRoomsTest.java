/*
 * Robolectric tests of the live-room list, run against the Live helper's server. One test switches
 * the list among all, followed and own rooms as a student and then as a teacher. The other has the
 * teacher create a room whose cover comes from the image picker. Picker answers are simulated by
 * posting the picker's selection event on EventBus with the requester id from the started intent.
 * The new room is then checked twice: at the server, where its cover URL serves the last picture
 * picked, and in the list, where its cell's image changes from the default icon.
 */
package com.talnetec.immc.live;

import static com.talnetec.immc.live.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.AppHost.Device;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.home.app.live.LiveCreateActivity;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity1;

import cn.ixvaren.android.utils.image.select.ImageSelectActivity;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

/**
 * Jobs: the room list's tabs (all, followed, mine), and a teacher creating a live room
 * with a cover picture (a title too short once).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomsTest {

	/**
	 * The returned server is not used here; the call is made for its effect before logging in.
	 */
	@Test
	public void theTabsListAllRoomsTheFollowedAndTheOwn() throws Exception {
		Live.server();
		login(STUDENT, STUDENT_PWD);
		LiveListActivity list = (LiveListActivity) Home.openApp("直播间");
		// The default tab lists both rooms.
		waitFor(() -> shows(list, "Advanced Mathematics") && shows(list, "Campus radio"), 10000, "all rooms");

		// followed: only the course the student joined
		pickTab(list, R.string.my_following_live_video);
		waitFor(() -> shows(list, "Advanced Mathematics"), 10000, "the followed room");
		// Campus radio is a room the student does not follow, so it must be absent from this tab.
		assertTrue(!shows(list, "Campus radio"));
		// Picking a tab also puts that tab's name in the header.
		assertEquals(list.getString(R.string.my_following_live_video), String.valueOf(
				((android.widget.TextView) list.findViewById(R.id.header_center)).getText()));

		// the teacher's own rooms
		login(TEACHER, TEACHER_PWD);
		// A new list is opened after the teacher logs in. The teacher's own tab then lists both
		// rooms.
		LiveListActivity own = (LiveListActivity) Home.openApp("直播间");
		pickTab(own, R.string.my_live_video);
		waitFor(() -> shows(own, "Advanced Mathematics") && shows(own, "Campus radio"), 10000, "the teacher's rooms");
	}

	@Test
	public void theTeacherCreatesARoomWithACover() throws Exception {
		Live.server();
		login(TEACHER, TEACHER_PWD);
		LiveListActivity list = (LiveListActivity) Home.openApp("直播间");

		// "create": the picture picker, which answers with a picture
		list.findViewById(R.id.header_right).performClick();
		// "Create" first starts the image picker, not the create screen.
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
		// A real 64x64 PNG is written to the app's cache so the path in the event points at a
		// readable file.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room-cover.png");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		// The requester_id from the picker intent ties the answer to the list that asked for it.
		EventBus.getDefault().post(new OnSelectImageSingleEvent(pick.getLongExtra("requester_id", 0),
				new LocalImage(png.getAbsolutePath())));
		AppHost.settle();
		// The create screen opens only once a picture has arrived.
		Activity create = AppHost.follow(list);
		assertEquals(LiveCreateActivity.class, create.getClass());

		// a tap on the cover picks another picture, which is the one uploaded
		create.findViewById(R.id.iv_icon).performClick();
		Intent repick = shadowOf(create).getNextStartedActivity();
		File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room-cover-2.png");
		// This picture is 100 wide, unlike the first at 64, so the upload check can tell which
		// picture was sent.
		ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "png", other);
		EventBus.getDefault().post(new OnSelectImageSingleEvent(repick.getLongExtra("requester_id", 0),
				new LocalImage(other.getAbsolutePath())));
		AppHost.settle();

		EditText title = create.findViewById(R.id.edt_live_title);
		// "Chem" has four characters, which is rejected with the too-short toast, and no room is
		// created.
		title.setText("Chem");
		create.findViewById(R.id.tv_create).performClick();
		AppHost.settle();
		assertEquals(create.getString(R.string.live_title_word_less_then_five_prompt), ShadowToast.getTextOfLatestToast());

		title.setText("Organic Chemistry");
		create.findViewById(R.id.tv_create).performClick();
		// Finishing marks success. After it come the success toast and the start of the
		// broadcasting screen.
		waitFor(create::isFinishing, 10000, "the room created");
		assertEquals(create.getString(R.string.create_live_success), ShadowToast.getTextOfLatestToast());
		assertEquals(LiveVideoRecordActivity1.class.getName(),
				shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		// kept by the stand-in, with the cover it serves
		JsonObject room = null;
		// Reads the teacher's rooms straight from the API and keeps the one named "Organic
		// Chemistry".
		for (JsonElement e : new Device(TEACHER, TEACHER_PWD).call("LiveApi", "getList", "is_my", "1").getAsJsonArray())
			if ("Organic Chemistry".equals(e.getAsJsonObject().get("name").getAsString()))
				room = e.getAsJsonObject();
		assertTrue(room != null);
		try (InputStream in = new URL(room.get("cover").getAsString()).openStream()) {
			// A width of 100 means the second picture was uploaded, where the first would give 64.
			assertEquals(100, ImageIO.read(in).getWidth()); // the picture picked last
		}

		// the room list shows that cover in the new room's cell
		LiveListActivity again = (LiveListActivity) Home.openApp("直播间");
		waitFor(() -> find(again.getWindow().getDecorView(), "Organic Chemistry") != null, 10000, "the new room listed");
		View cell = find(again.getWindow().getDecorView(), "Organic Chemistry");
		// Climbs from the title's view up to its cell. Each list row holds two cells, ll_item_1
		// and ll_item_2, and each cell has its own icon id.
		while (cell.getId() != R.id.ll_item_1 && cell.getId() != R.id.ll_item_2)
			cell = (View) cell.getParent();
		ImageView cover = cell.findViewById(cell.getId() == R.id.ll_item_1 ? R.id.iv_icon_1 : R.id.iv_icon_2);
		// The cover counts as shown once the drawable exists and was not made from the default
		// live icon.
		waitFor(() -> cover.getDrawable() != null
				&& shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.default_live_video_icon, 10000, "the cover shown");
	}

	/**
	 * True when the find helper returns a view showing the text anywhere in the window.
	 */
	private static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	/** The header's title opens the category window; the user picks one. */
	private static void pickTab(LiveListActivity list, int nameRes) {
		// The wait lets the popup be shown before it is fetched as the latest one.
		list.findViewById(R.id.header_center).performClick();
		AppHost.settle();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(find(window.getContentView(), list.getString(nameRes)));
	}
}

/*
 * Shared steps for the message-kind tests. Each test first resets the server data and signs a user
 * in through teacher or login. It then drives screens with follow, openFromHome and pickPicture,
 * and checks the server side with call, callAs and stored, which sign in on a separate device.
 * Most helpers hand on to AppHost, and the waiting ones poll a condition until a timeout so
 * asynchronous work can finish before a test looks. The Robolectric application's queue of started
 * activities is the state they share: follow waits on its next entry, and pickPicture takes the
 * picker's intent off it.
 */
package com.talnetec.immc.messagekinds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.PushHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.model.User;
import com.talnetec.immc.util.ui.FloatingSoftKeyboardView;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What these tests share (handing on to AppHost): the stand-in at its seed and a user logged in,
 * another user's device, opening a conversation from its list, picking a picture, finding items,
 * and the push service.
 */
final class Kinds {
	/**
	 * Accounts the seeded server data knows; call uses the teacher's, and tests call or sign in as
	 * the student through callAs and login.
	 */
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";

	private Kinds() {
	}

	/** The stand-in at its seed data, a new event bus as in a new process, and the teacher logged in. */
	static User teacher() throws Exception {
		return login(TEACHER, TEACHER_PWD);
	}

	/** The stand-in at its seed data, a new event bus as in a new process, and account logged in. */
	static User login(String account, String password) throws Exception {
		AppHost.fresh();
		return AppHost.signIn(account, password);
	}

	/**
	 * Tests pass their checks here as lambdas that are polled until true or until timeoutMs
	 * milliseconds pass, with what describing the state awaited.
	 */
	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}

	static View viewWithText(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	static View rowWithText(AbsListView list, String text) {
		return AppHost.rowWithText(list, text);
	}

	/**
	 * The position of the list's item that shows text when drawn, or -1: every item, also those the
	 * small screen of the host leaves unlaid.
	 */
	static int positionShowing(AbsListView list, String text) {
		// Each item's view is built fresh from the adapter rather than read from laid-out
		// children. A missing or empty adapter gives -1, and when the text shows twice the lower
		// position wins.
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (viewWithText(a.getView(i, null, list), text) != null)
				return i;
		return -1;
	}

	static boolean shows(Activity a, String text) {
		return viewWithText(a.getWindow().getDecorView(), text) != null;
	}

	/** Waits until from has asked for another activity, then starts it as Android would. */
	static Activity follow(Activity from) {
		// Waiting for the queued start first keeps follow from running before an asynchronous
		// click has asked for the next screen; 15 seconds bounds that wait.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000,
				"an activity started by " + from.getClass().getSimpleName());
		return AppHost.follow(from);
	}

	/** The "result" of a call to the stand-in, signed in as the teacher on another device. */
	static JsonElement call(String module, String method, String... params) throws Exception {
		return callAs(TEACHER, TEACHER_PWD, module, method, params);
	}

	/** The "result" of a call to the stand-in, signed in as account on another device. */
	static JsonElement callAs(String account, String password, String module, String method, String... params) throws Exception {
		// A new AppHost.Device is built for every call, and none is kept between calls here.
		return new AppHost.Device(account, password).call(module, method, params);
	}

	/** The messages the stand-in holds for the account id of module (CourseApi, MeetingApi, ...), newest first. */
	static JsonArray stored(String module, int id) {
		try {
			// At most 20 messages are asked for, so checks such as size() == 2 hold only while
			// fewer than 20 are stored. Checked exceptions are rethrown as IllegalStateException
			// so the method can run inside the BooleanSupplier lambdas given to waitFor.
			return call(module, "GetServiceMessage", "service_id", String.valueOf(id), "count", "20").getAsJsonArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens, from the Home tab's app (微网课, 微会议) and the list that it shows, the row named name. */
	static Activity openFromHome(String app, String name) {
		Activity a = Home.openApp(app);
		// Both apps show their list in R.id.mlv_serving. The wait covers the list loading after
		// the screen opens, and the row is looked up again for the click because the lambda's
		// result is not kept.
		AbsListView rows = (AbsListView) a.findViewById(R.id.mlv_serving);
		waitFor(() -> rowWithText(rows, name) != null, 10000, name + " listed");
		rowWithText(rows, name).performClick();
		return follow(a);
	}

	/**
	 * Picks a picture on a conversation screen as the user does: "more", the photo action, and the
	 * picker answering the screen's request with one new PNG file.
	 */
	static void pickPicture(Activity chat) throws Exception {
		FloatingSoftKeyboardView kb = (FloatingSoftKeyboardView) chat.findViewById(R.id.floating_soft_keyboard_view);
		kb.getIvMore().performClick();
		AppHost.settle();
		View v = viewWithText(kb, chat.getString(R.string.keyboard_action_photo));
		// The text found is a label inside the action's cell; climbing parents until the tag is a
		// KeyboarkActionItem reaches the view whose click runs the photo action.
		while (!(v.getTag() instanceof KeyboarkActionItem))
			v = (View) v.getParent();
		v.performClick();
		// getNextStartedActivity takes the picker's intent off the queue, so a later peek in
		// follow does not find the picker.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File png = File.createTempFile("photo", ".png");
		// A blank 64 by 64 RGB image, written as a real PNG, gives the app a readable file to
		// send.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		ArrayList<IImage> images = new ArrayList<>();
		images.add(new LocalImage(png.getAbsolutePath()));
		// The event carries the requester_id the screen put in its request, or 0 when the extra is
		// absent, so the answer can be matched to the screen that asked.
		EventBus.getDefault().post(new OnSelectImageMultipleEvent(pick.getLongExtra("requester_id", 0), images));
		// Lets the app handle the posted event before the test checks what was sent.
		AppHost.settle();
	}

	static ServiceController<IMService> startPushService() {
		return PushHost.startPushService();
	}
}

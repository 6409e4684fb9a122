package com.talnetec.immc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity2;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity;
import com.talnetec.immc.ui.home.app.live.temp.TempLiveCreateActivity;
import com.talnetec.immc.ui.home.app.live.temp.TempLiveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Job (issue 14): the student lists the live rooms and opens one; the teacher creates a temporary
 * live (a title too short once) and finds it in the list of temporary lives.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	private static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	private static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	@Test
	public void listAndOpenARoomThenCreateATemporaryLive() throws Exception {
		StubServer s = AppHost.server();
		s.reset();

		// the student: the rooms, then one of them (see stubs/server/stubserver/live.json)
		login(STUDENT, STUDENT_PWD);
		LiveListActivity list = AppHost.start(LiveListActivity.class, new Intent().putExtra("app_id", "1"));
		waitFor(() -> find(list.getWindow().getDecorView(), "Advanced Mathematics") != null
				&& find(list.getWindow().getDecorView(), "Campus radio") != null, 10000, "the rooms listed");
		tap(find(list.getWindow().getDecorView(), "Advanced Mathematics"));
		Activity room = AppHost.follow(list);
		assertTrue(room instanceof LiveVideoPlayActivity2);
		waitFor(() -> AppHost.texts(room).contains("Advanced Mathematics"), 10000, "the room opened");

		// the teacher: a temporary live, with the cover picked as TempLiveListActivity hands it on
		login(TEACHER, TEACHER_PWD);
		File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TempLiveCreateActivity create = AppHost.start(TempLiveCreateActivity.class, new Intent().putExtra("file", cover));
		((EditText) create.findViewById(R.id.edt_live_title)).setText("Lab");
		create.findViewById(R.id.tv_create).performClick();
		AppHost.settle();
		assertEquals(create.getString(R.string.live_title_word_less_then_five_prompt), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.edt_live_title)).setText("Physics open class");
		create.findViewById(R.id.tv_create).performClick();
		waitFor(create::isFinishing, 10000, "the live created");
		assertEquals(create.getString(R.string.create_live_success), ShadowToast.getTextOfLatestToast());
		Intent record = shadowOf(create).getNextStartedActivity();
		assertEquals(LiveVideoRecordActivity.class.getName(), record.getComponent().getClassName());

		TempLiveListActivity temps = AppHost.start(TempLiveListActivity.class, new Intent().putExtra("app_id", "1"));
		waitFor(() -> find(temps.getWindow().getDecorView(), "Physics open class") != null, 10000, "the temporary live listed");
	}

	private static void login(String code, String pwd) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(code, pwd));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(pwd);
		AppLocalCache.setLogin();
	}

	private static void tap(View v) {
		View target = v;
		while (!target.hasOnClickListeners() && target.getParent() instanceof View)
			target = (View) target.getParent();
		target.performClick();
		AppHost.settle();
	}

	private static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting for: " + what);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

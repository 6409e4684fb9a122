/*
 * Checks that every native app appears on the Home tab for the users who should see it, and that
 * tapping it opens the expected screen. The test signs in as the student, walks a name-to-screen
 * table through opens(), then signs in as the teacher for the teacher-only app. Each role is also
 * checked for the absence of the other role's app. opens() empties the queue of started intents
 * before each tap, so the intent it checks is the one that tap produced.
 */
package com.talnetec.immc.ui.home;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.app.TeachingSpaceListActivity;
import com.talnetec.immc.ui.home.app.WeeCourseListActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetSearchActivity;
import com.talnetec.immc.ui.home.app.live.LiveListActivity;
import com.talnetec.immc.ui.home.app.live.temp.TempLiveListActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandActivity;
import com.talnetec.immc.ui.home.app.topic.TopicActivity;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.immc.ui.init.PasswordResetActivity;
import com.talnetec.immc.ui.message.classroom.ClassroomListActivity;
import com.talnetec.immc.ui.message.meeting.MeetingListActivity;
import com.talnetec.immc.ui.message.serving.ServingListActivity;
import com.talnetec.immc.ui.my.wallet.WalletActivity;
import com.talnetec.immc.ui.nativeapp.ctr.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Job: each native app that ZyApp opens is on the Home tab, for the users who use
 * it, and a tap opens its screen; a category's grid shows all its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAppsTest {

	@Test
	public void eachNativeAppOpensItsScreenFromHome() throws Exception {
		server();
		// A LinkedHashMap keeps the apps in the order they were put in, so they are tapped in that
		// order; 微交易 and 微失物 both map to SupplyDemandActivity, so the value alone cannot tell
		// those two apart.
		Map<String, Class<? extends Activity>> apps = new LinkedHashMap<>();
		apps.put("微网课", ClassroomListActivity.class);
		apps.put("微话题", TopicActivity.class);
		apps.put("微会议", MeetingListActivity.class);
		apps.put("微课堂", WeeCourseListActivity.class);
		apps.put("公开课", TempLiveListActivity.class);
		apps.put("竞赛活动", TopicWeiboActivity.class);
		apps.put("微交易", SupplyDemandActivity.class);
		apps.put("微失物", SupplyDemandActivity.class);
		apps.put("微服务", ServingListActivity.class);
		apps.put("钱包", WalletActivity.class);
		apps.put("修改密码", PasswordResetActivity.class);
		apps.put("直播间", LiveListActivity.class);
		apps.put("教学空间", TeachingSpaceListActivity.class); // past the first row of 教学
		apps.put("签到", SignActivity.class);
		MainActivity main = open(STUDENT, STUDENT_PWD);
		// The category grids fill after the screen opens, so the test waits for an app that
		// appears only in them before tapping anything.
		waitFor(() -> appCell(main, "修改密码") != null, 15000, "the apps by category");
		for (Map.Entry<String, Class<? extends Activity>> app : apps.entrySet())
			opens(main, app.getKey(), app.getValue());
		// Once the student's apps are shown, the teacher-only app must be absent.
		assertNull(appCell(main, "资产管理")); // the teachers' app

		// A second open() in the same test switches the signed-in user to the teacher.
		MainActivity teachers = open(TEACHER, TEACHER_PWD);
		waitFor(() -> appCell(teachers, "资产管理") != null, 15000, "the teacher's apps");
		opens(teachers, "资产管理", AssetSearchActivity.class);
		assertNull(appCell(teachers, "签到")); // the students' app
	}

	/** Taps the app on Home: it asks for its screen, which opens. */
	private static void opens(MainActivity main, String name, Class<? extends Activity> screen) {
		// Each earlier screen may have queued intents of its own; draining them first means
		// nextStarted() after the tap returns this tap's intent, or null when the tap started
		// nothing.
		while (nextStarted() != null)
			; // what the screens opened before asked for
		tap(appCell(main, name));
		Intent next = nextStarted();
		assertNotNull(name + " opens nothing", next);
		// The app name is the failure message, so a wrong mapping names the app.
		assertEquals(name, screen.getName(), next.getComponent().getClassName());
		// Starting the screen from the real intent checks that it accepts the extras the Home tab
		// passes.
		assertEquals(screen, AppHost.start(screen, next).getClass());
	}
}

/*
 * Checks how ZyApp.onClickApp opens each kind of app from the list that AppBiz gets from the
 * server. A native app the build knows starts its own screen and becomes BaseBiz.CURRENT_APP_ID,
 * and an unknown native one only shows a toast. Web apps of type 2 and 3 open WebAppActivity with
 * url and app_type extras. server(), open, nextStarted and waitFor come from Home's static
 * members, and the server's access counter shows whether an opening was logged.
 */
package com.talnetec.immc.model;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AppBiz;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.util.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Which apps are native and which are web, as ZyApp opens the stand-in's apps. */
@RunWith(RobolectricTestRunner.class)
public class ZyAppOpenRulesTest {

	@Test
	public void nativeAppsOpenTheirScreenWebAppsTheWebPage() throws Exception {
		StubServer server = server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		List<ZyApp> apps = AppBiz.retrieveAllAppsV1();

		app(apps, "app_timetable").onClickApp(main);
		assertEquals("com.talnetec.immc.ui.home.app.timetable.TimeTableActivity", nextStarted().getComponent().getClassName());
		// Opening a native app makes its id the current app id.
		assertEquals("app_timetable", BaseBiz.CURRENT_APP_ID);

		// a native app this version does not know: asks to update, opens nothing
		app(apps, "app_vote").onClickApp(main);
		assertNull(nextStarted());
		assertEquals(main.getString(R.string.please_update_app), ShadowToast.getTextOfLatestToast());
		// A refused app leaves the current id at the last app opened.
		assertEquals("app_timetable", BaseBiz.CURRENT_APP_ID);

		// type 2: the page in WebAppActivity, no access logged
		app(apps, "app_card").onClickApp(main);
		Intent web = nextStarted();
		assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/immc/webapp/card", web.getStringExtra("url"));
		assertEquals(2, web.getIntExtra("app_type", 0));
		// Settling before the count is read gives any logging call time to arrive, so 0 means none
		// was made.
		AppHost.settle();
		assertEquals(0, server.appAccessCount("app_card"));

		// type 3 (a site): the page too, and the opening is logged at the back end
		app(apps, "app_site").onClickApp(main);
		assertEquals(3, nextStarted().getIntExtra("app_type", 0));
		// The log can arrive after the page starts, so the count is awaited rather than read once.
		waitFor(() -> server.appAccessCount("app_site") == 1, 15000, "the access logged");
	}

	/**
	 * Finds an app by id; when none matches, the test fails with an error that names the id.
	 */
	private static ZyApp app(List<ZyApp> apps, String id) {
		for (ZyApp a : apps)
			if (a.getId().equals(id))
				return a;
		throw new AssertionError("no app " + id);
	}
}

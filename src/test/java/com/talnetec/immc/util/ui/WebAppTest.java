/*
 * Checks that a web app tapped on the Home grid opens in WebAppActivity. The screen's title is the
 * app's name, and its page is loaded from the app's URL with the user's access token and the app's
 * id as extra headers. The page is fetched again with those same headers to check that the server
 * returns this user's data. The header's left button then finishes the screen.
 */
package com.talnetec.immc.util.ui;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Job: a web app from the Home grid opens in WebAppActivity with the user's token, and goes back. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

	@Test
	public void opensWithTheUsersTokenAndGoesBack() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		tap(cell(main.findViewById(R.id.gv_app), "图书馆"));
		// The screen is started from the intent the tap asked for, so the checked title and URL
		// are what the Home grid passed.
		WebAppActivity web = AppHost.start(WebAppActivity.class, nextStarted());

		assertEquals("图书馆", ((TextView) web.findViewById(R.id.header_center)).getText().toString());
		String url = shadowOf(web.webView).getLastLoadedUrl();
		Map<String, String> headers = shadowOf(web.webView).getLastAdditionalHttpHeaders();
		// The URL points at the local server on port 18080 that server() started.
		assertEquals("http://127.0.0.1:18080/immc/webapp/library", url);
		// The token header must equal the cached token, and app-id must be the tapped app's id.
		assertEquals(AppLocalCache.getToken(), headers.get("access-token"));
		assertEquals("app_library", headers.get("app-id"));
		// Fetching with the captured headers shows the server answers them with the signed-in
		// student's page.
		String page = fetch(url, headers);
		assertTrue(page, page.contains("李同学（2017010101）"));
		assertTrue(page, page.contains("《数据结构（C语言版）》 应还日期 2017-12-01"));

		// The left header button acts as back and finishes the screen.
		web.findViewById(R.id.header_left).performClick();
		assertTrue(web.isFinishing());
	}
}

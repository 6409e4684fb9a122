/*
 * Tests the wallet end to end. A student logs in with a lock pattern, opens the wallet from home,
 * waits for its app list, taps the first app and follows to the web wallet. The test then checks
 * the page title, the URL the WebView loaded, and that its access-token header equals the cached
 * token. It fetches that URL with the same headers to check the HTML shows the student's number
 * and a card record.
 */
package com.talnetec.immc.wallet;

import static com.talnetec.immc.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.my.wallet.WalletActivity;
import com.talnetec.immc.util.ui.WebWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Job: the wallet lists its apps; a tap opens the app's page in the web wallet with the
 * user's token, and the page shows that user's records.
 */
@RunWith(RobolectricTestRunner.class)
public class WebWalletTest {

	@Test
	public void opensAWalletAppsPage() throws Exception {
		server();
		loginWithLock(STUDENT, STUDENT_PWD, "0367");
		WalletActivity wallet = (WalletActivity) Home.openApp("钱包"); // the lock set, not yet asked for
		ListView apps = (ListView) wallet.findViewById(R.id.lv_wallet_app);
		// The list is polled for up to 10000 ms before the tap, because getChildAt(0) is only
		// usable once the adapter has filled it.
		waitFor(() -> AppHost.texts(wallet).contains("一卡通"), 10000, "the wallet's apps listed");

		// Position 0 is taken to be 一卡通, and the header check below confirms it.
		apps.performItemClick(apps.getChildAt(0), 0, apps.getItemIdAtPosition(0));
		WebWalletActivity web = (WebWalletActivity) AppHost.follow(wallet);
		assertEquals("一卡通", ((TextView) web.findViewById(R.id.header_center)).getText().toString());
		WebView page = (WebView) web.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
		assertEquals("http://127.0.0.1:18080/immc/webapp/card", url);
		assertEquals(AppLocalCache.getToken(), headers.get("access-token"));
		// Under Robolectric the WebView renders nothing, so the page is fetched directly with the
		// URL and headers the activity gave it.
		String html = Home.fetch(url, headers);
		assertTrue(html, html.contains("（2017010101）"));
		assertTrue(html, html.contains("2017-11-20 第一食堂 -8.50 元"));
	}
}

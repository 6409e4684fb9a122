/*
 * Checks that each of the six items in the Home tab's quick-action window opens its screen. Every
 * pass reopens the window, because tapping an item closes it. The pass then finds item i in the
 * grid's adapter, checks its label against the string resource, taps it and checks the class of
 * the started intent. The share item must also carry an organization id. The help item is followed
 * into WebActivity, where the page it loads is fetched and checked.
 */
package com.talnetec.immc.ui.home;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.util.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** Job: the Home tab's quick-action window opens each of its items. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionWindowTest {

	@Test
	public void opensEachItem() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		// Keys are label resources and values are class names; the insertion order must match the
		// adapter's item order, because item i is matched to the i-th entry.
		Map<Integer, String> screens = new LinkedHashMap<>();
		screens.put(R.string.quick_action_scanner, "com.talnetec.immc.ui.zbar.ZBarScannerFragmentActivity");
		screens.put(R.string.quick_action_share, "com.talnetec.immc.ui.home.CreateWeiboActivity");
		screens.put(R.string.quick_action_send_msg, "com.talnetec.immc.ui.message.pl.CreateMessageActivity");
		screens.put(R.string.quick_action_mass_send, "com.talnetec.immc.ui.message.mass_send.MassSendHistoryActivity");
		screens.put(R.string.quick_action_pay, "com.talnetec.immc.ui.my.wallet.PayCodeActivity"); // no gesture password set
		screens.put(R.string.quick_action_question, WebActivity.class.getName());

		int i = 0;
		for (Map.Entry<Integer, String> e : screens.entrySet()) {
			// The window is reopened on every pass, since tapping an item closes it.
			main.findViewById(R.id.tv_quick_action).performClick();
			// Settling lets the click's work run, so the popup is showing before it is read.
			AppHost.settle();
			PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(window.isShowing());
			ListAdapter items = ((GridView) window.getContentView().findViewById(R.id.gv_quick)).getAdapter();
			// The window holds exactly as many items as the map, six, so no item goes unchecked.
			assertEquals(screens.size(), items.getCount());
			// getView(i, null, null) builds the view for position i from the adapter, so the item
			// is found by position rather than by its text.
			TextView item = (TextView) items.getView(i, null, null).findViewById(R.id.tv_name);
			assertEquals(main.getString(e.getKey()), item.getText().toString());

			((android.view.View) item.getParent()).performClick();
			assertFalse(window.isShowing());
			Intent started = nextStarted();
			assertEquals(e.getValue(), started.getComponent().getClassName());
			if (e.getKey() == R.string.quick_action_share)
				assertEquals(1, started.getIntExtra("organization_id", 0));
			if (e.getKey() == R.string.quick_action_question) {
				WebActivity faq = AppHost.start(WebActivity.class, started);
				WebView page = (WebView) faq.findViewById(R.id.webview);
				assertEquals(AppConfig.FAQ_URL, shadowOf(page).getLastLoadedUrl());
				// The FAQ page is fetched from the server as well, so a wrong page at the right
				// URL still fails.
				assertTrue(fetch(AppConfig.FAQ_URL, null).contains("如何添加常用应用"));
			}
			i++;
		}
	}
}

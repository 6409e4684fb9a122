package com.talnetec.immc.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.home.app.asset_manage.AssetCreateActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetDetailActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetListActivity;
import com.talnetec.immc.ui.home.app.asset_manage.AssetSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Job (issue 12): a teacher creates an asset for a code not yet known (as the scanner opens the
 * create screen), sees it listed, finds it by its number on the search screen and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	private static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	@Test
	public void createListSearchDelete() throws Exception {
		AppHost.server().reset();
		login(TEACHER, TEACHER_PWD);
		AssetSearchActivity search = AppHost.start(AssetSearchActivity.class, new Intent());
		waitFor(() -> AssetSearchActivity.authority != null, 10000, "the rights read");

		// the scanner, opened from the search screen, passes its search option on with an unknown code
		search.findViewById(R.id.header_right).performClick();
		Intent scanner = org.robolectric.Shadows.shadowOf(search.getApplication()).getNextStartedActivity();
		AssetCreateActivity create = AppHost.start(AssetCreateActivity.class, new Intent()
				.putExtra("key_string", "SN-7788").putExtra("asset_search_option", scanner.getSerializableExtra("asset_search_option")));
		assertEquals("SN-7788", ((EditText) create.findViewById(R.id.edt_sn)).getText().toString());
		((EditText) create.findViewById(R.id.edt_model)).setText("HP-4500");
		((EditText) create.findViewById(R.id.edt_remark)).setText("打印机");
		create.findViewById(R.id.header_right).performClick();
		waitFor(create::isFinishing, 10000, "the asset created");
		AssetListActivity list = (AssetListActivity) AppHost.follow(create);
		waitFor(() -> AppHost.texts(list).contains("HP-4500"), 10000, "the new asset listed");

		((EditText) search.findViewById(R.id.edt_sn)).setText("7788");
		search.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		AssetListActivity found = (AssetListActivity) AppHost.follow(search);
		waitFor(() -> AppHost.texts(found).contains("打印机"), 10000, "the asset found by its number");
		assertTrue(AppHost.texts(found).contains(found.getString(R.string.how_many_record_format, 1)));

		ListView lv = (ListView) found.findViewById(R.id.lv);
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		AppHost.settle();
		AssetDetailActivity detail = (AssetDetailActivity) AppHost.follow(found);
		assertTrue(AppHost.texts(detail).contains("SN-7788"));
		detail.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, 1, 1); // delete
		AppHost.settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing, 10000, "the asset deleted");
		AppHost.settle();
		assertTrue(!AppHost.texts(found).contains("打印机"));

		search.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		AssetListActivity none = (AssetListActivity) AppHost.follow(search);
		waitFor(() -> AppHost.texts(none).contains(none.getString(R.string.how_many_record_format, 0)), 10000,
				"nothing found after the delete");
	}

	private static void login(String code, String pwd) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(code, pwd));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(pwd);
		AppLocalCache.setLogin();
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

package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.WeiboDetailActivity;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: in a post with three pictures, tapping the second opens the image browser on it ("2/3"),
 * and paging on shows the third ("3/3").
 */
@RunWith(RobolectricTestRunner.class)
public class PostPicturesTest {

	@Test
	public void tappedPictureOpensInTheBrowserWithTheOthers() throws Exception {
		AppHost.server().reset();
		login("T1001", "teacher123");
		StringBuilder pics = new StringBuilder("[");
		for (int i = 1; i <= 3; i++)
			pics.append(i > 1 ? "," : "").append("{\"picurl\":\"http://127.0.0.1:18080/pics/p").append(i)
					.append(".jpg\",\"thumbmiddleurl\":\"http://127.0.0.1:18080/pics/t").append(i).append(".jpg\"}");
		Weibo w = WeiboBiz.publishWeibo(1, "运动会照片", pics.append("]").toString(), "[]", "", "", "", "");
		login("2017010101", "student123");

		Intent i = new Intent();
		i.putExtra("weibo", w);
		WeiboDetailActivity detail = AppHost.start(WeiboDetailActivity.class, i);
		View second = picture(detail.getWindow().getDecorView(), 1);
		assertNotNull("the post's second picture", second);
		second.performClick();
		Activity browser = AppHost.follow(detail);
		assertTrue(browser instanceof ImageBrowserActivity);

		TextView indicator = browser.findViewById(R.id.tv_num_indicator);
		assertEquals("2/3", indicator.getText().toString());
		ViewPager pager = browser.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		AppHost.settle();
		assertEquals("3/3", indicator.getText().toString());
	}

	private static View picture(View v, int index) {
		if (v instanceof ImageView && v.hasOnClickListeners()
				&& Integer.valueOf(index).equals(v.getTag(WeiboDetailActivity.ATTACH_PIC_INDEX_TAG)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = picture(((ViewGroup) v).getChildAt(i), index);
				if (f != null)
					return f;
			}
		return null;
	}

	private static void login(String account, String password) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(account, password));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(password);
		AppLocalCache.setLogin();
	}
}

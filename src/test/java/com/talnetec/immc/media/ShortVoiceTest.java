package com.talnetec.immc.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.home.CreateWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Rule: a voice recording released before the recorder's minimum length is dropped: the writer
 * says it is too short and attaches no voice.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVoiceTest {

	@Test
	public void aTooShortRecordingIsDropped() throws Exception {
		AppHost.server().reset();
		Token token = Oauth2Biz.accessToken(new User("2017010101", "student123"));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword("student123");
		AppLocalCache.setLogin();
		Intent i = new Intent();
		i.putExtra("organization_id", 1);
		CreateWeiboActivity writer = AppHost.start(CreateWeiboActivity.class, i);

		View record = writer.findViewById(R.id.btn_record);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the recorder starts after 500 ms
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 10, 5000, 0));
		AppHost.settle();

		assertEquals(writer.getString(R.string.record_duration_too_sort), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, writer.findViewById(R.id.ll_audio_module).getVisibility());
	}
}

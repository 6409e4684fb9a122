package com.talnetec.immc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.my.wallet.CollectCodeActivity;
import com.talnetec.immc.ui.my.wallet.PayCodeActivity;
import com.talnetec.immc.ui.my.wallet.UnlockActivity;
import com.talnetec.immc.util.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Job (issue 11): the student unlocks the wallet with the set pattern (a wrong one is refused),
 * then shows the pay code, a QR image of the code the server issued, and the collect code, a QR
 * image of the student's collect code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletCodesTest {
	private static final String STUDENT = "2017010101", STUDENT_PWD = "student123";

	@Test
	public void unlockThenShowPayAndCollectCodes() throws Exception {
		StubServer s = AppHost.server();
		s.reset();
		login(STUDENT, STUDENT_PWD);
		// the lock as the lock setup stores it, then signed in again so the user carries it
		WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), Des3Util.encode("0367"));
		login(STUDENT, STUDENT_PWD);
		// the screen size, as the main screen records it when it starts
		android.util.DisplayMetrics dm = App.getAppContext().getResources().getDisplayMetrics();
		App.setScreenWidth(dm.widthPixels);
		App.setScreenHeight(dm.heightPixels);

		UnlockActivity unlock = AppHost.start(UnlockActivity.class,
				new Intent().putExtra("next_action", UnlockActivity.NEXT_ACTION_PAY_CODE));
		View pattern = unlock.findViewById(R.id.lock_pattern);
		draw(pattern, 0, 1, 2, 5);
		assertEquals(unlock.getString(R.string.gesture_pwd_wrong_times, 4),
				String.valueOf(((TextView) unlock.findViewById(R.id.tv_prompt)).getText()));
		assertFalse(unlock.isFinishing());
		waitMs(900); // the wrong pattern is cleared
		draw(pattern, 0, 3, 6, 7);
		assertTrue(unlock.isFinishing());
		PayCodeActivity pay = (PayCodeActivity) AppHost.follow(unlock);

		ImageView qr = (ImageView) pay.findViewById(R.id.iv_qrcode);
		String[] shown = new String[1];
		waitFor(() -> (shown[0] = scan(qr)) != null, 15000, "the pay QR code shown");
		assertTrue(shown[0], s.payCodes(STUDENT).contains(shown[0]));

		CollectCodeActivity collect = AppHost.start(CollectCodeActivity.class, new Intent());
		ImageView cqr = (ImageView) collect.findViewById(R.id.iv_qrcode);
		waitFor(() -> (shown[0] = scan(cqr)) != null, 15000, "the collect QR code shown");
		assertEquals("ZY:TCH:IMMU:PAY:001,转账," + STUDENT + ",0", Des3Util.decode(shown[0]));
	}

	/** What a scanner reads from the image shown, or null while there is none. */
	private static String scan(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d == null || d.getIntrinsicWidth() < 21 || d.getIntrinsicHeight() < 21)
			return null;
		// drawn as the view draws it (the image loader wraps the bitmap in its own drawable)
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(c);
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
					.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private static void login(String code, String pwd) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(code, pwd));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(pwd);
		AppLocalCache.setLogin();
	}

	/** Draws through the dots (0..8, row by row) with a finger. */
	private static void draw(View v, int... dots) {
		AppHost.settle();
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 300, 300);
		}
		float cw = v.getWidth() / 3f, ch = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = (dots[i] % 3) * cw + cw / 2, y = (dots[i] / 3) * ch + ch / 2;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length - 1)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
		}
		AppHost.settle();
	}

	private static void waitMs(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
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

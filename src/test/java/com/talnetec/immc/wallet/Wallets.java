/*
 * Shared helpers for the wallet tests. server() and login() pass straight to AppHost.
 * loginWithLock() signs in, stores an encoded lock pattern through WalletBiz, then signs in again.
 * draw() sends a synthetic finger stroke across a 3×3 grid of dots on a view, and scan() decodes
 * the QR code an ImageView shows. The test shown calls server() before any login, and draw() and
 * scan() act on views of an activity that is already open.
 */
package com.talnetec.immc.wallet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.util.Des3Util;


import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the wallet's tests share: the stand-in, the login (as LoginActivity does it), a lock
 * pattern already set, a finger drawing on the lock pattern, reading a QR code shown, and waiting
 * for background work.
 */
final class Wallets {
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	private Wallets() {
	}

	static StubServer server() {
		return AppHost.fresh();
	}

	static void login(String code, String pwd) throws Exception {
		AppHost.signIn(code, pwd);
	}

	/** Logs in with the lock pattern (dots 0..8) set as the lock setup stores it. */
	static void loginWithLock(String code, String pwd, String pattern) throws Exception {
		login(code, pwd);
		// The first argument is the current user's stored gesture value from the first login, and
		// the new value is the Des3Util encoding of the pattern string, for example "0367".
		WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), Des3Util.encode(pattern));
		// The second sign-in comes after the pattern is stored, so App.getCurrentUser() is fetched
		// again and not kept from before the change.
		login(code, pwd);
	}

	/** The screen size, as the main screen records it when it starts (the codes are sized by it). */
	static void screenSize() {
		android.util.DisplayMetrics dm = App.getAppContext().getResources().getDisplayMetrics();
		App.setScreenWidth(dm.widthPixels);
		App.setScreenHeight(dm.heightPixels);
	}

	/** Draws through the dots (0..8, row by row) with a finger. */
	static void draw(View v, int... dots) {
		AppHost.settle();
		// A view that has not been laid out has width 0, which would put every dot at 0,0. Such a
		// view is first measured and laid out at exactly 300 by 300 px.
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 300, 300);
		}
		// Each dot is the centre of one cell of a 3×3 grid. In a 300 px square, cw = ch = 100.
		float cw = v.getWidth() / 3f, ch = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// For example, dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so x = 2·100 + 50 = 250
			// and y = 1·100 + 50 = 150.
			float x = (dots[i] % 3) * cw + cw / 2, y = (dots[i] / 3) * ch + ch / 2;
			// All events share the down time t and are 10 ms apart. The first is ACTION_DOWN, the
			// rest are ACTION_MOVE, and metaState is 0.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			// ACTION_UP comes 5 ms after the last dot, at the same point. With no dots, no event
			// is sent at all.
			if (i == dots.length - 1)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
		}
		AppHost.settle();
	}

	/** What a scanner reads from the image shown, or null while there is none. */
	static String scan(ImageView iv) {
		Drawable d = iv.getDrawable();
		// getIntrinsicWidth/Height give -1 for a drawable with no size. Anything under 21 px
		// either way is too small for even a version 1 QR code (21 modules square), so it counts
		// as no code.
		if (d == null || d.getIntrinsicWidth() < 21 || d.getIntrinsicHeight() < 21)
			return null;
		// drawn as the view draws it (the image loader wraps the bitmap in its own drawable)
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The white fill comes before the drawable is drawn. Without it, transparent pixels (ARGB
		// 0) would have zero luminance and read as dark modules.
		c.drawColor(Color.WHITE);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(c);
		int w = b.getWidth(), h = b.getHeight();
		// The array holds one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource takes.
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		try {
			// the image is the code alone: read as such, since the finder search misreads about one
			// in 250 of the stand-in's random pay codes
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
					java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		} catch (Exception e) {
			// Any decode failure, such as no code being found or a checksum error, is reported the
			// same as no image: null.
			return null;
		}
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}
}

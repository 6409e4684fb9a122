/*
 * Checks that the wallet unlocks with its pattern and then shows the pay code and the collect code
 * as QR images. The test stores a lock pattern through WalletBiz and signs in again, so the
 * current user carries that pattern. It refuses one wrong pattern, accepts the right one and
 * follows the unlock screen into PayCodeActivity. The scanned pay code must be one the server
 * issued to the student, and the scanned collect code must decode to the student's collect string.
 */
package com.talnetec.immc.wallet;

import static com.talnetec.immc.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WalletBiz;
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

import stubserver.StubServer;

/**
 * Job: the student unlocks the wallet with the set pattern (a wrong one is refused),
 * then shows the pay code, a QR image of the code the server issued, and the collect code, a QR
 * image of the student's collect code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletCodesTest {

	@Test
	public void unlockThenShowPayAndCollectCodes() throws Exception {
		// The server is kept to read back the pay codes it issued.
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);
		// the lock as the lock setup stores it, then signed in again so the user carries it
		WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), Des3Util.encode("0367"));
		login(STUDENT, STUDENT_PWD);
		// the screen size, as the main screen records it when it starts
		android.util.DisplayMetrics dm = App.getAppContext().getResources().getDisplayMetrics();
		App.setScreenWidth(dm.widthPixels);
		App.setScreenHeight(dm.heightPixels);

		// next_action tells UnlockActivity which screen to open once unlocked, here the pay code.
		UnlockActivity unlock = AppHost.start(UnlockActivity.class,
				new Intent().putExtra("next_action", UnlockActivity.NEXT_ACTION_PAY_CODE));
		View pattern = unlock.findViewById(R.id.lock_pattern);
		// 0, 1, 2, 5 differs from the stored 0367, so it is refused and the activity stays open.
		draw(pattern, 0, 1, 2, 5);
		// After one wrong pattern, the prompt shows gesture_pwd_wrong_times with 4 as its
		// argument.
		assertEquals(unlock.getString(R.string.gesture_pwd_wrong_times, 4),
				String.valueOf(((TextView) unlock.findViewById(R.id.tv_prompt)).getText()));
		assertFalse(unlock.isFinishing());
		waitMs(900); // the wrong pattern is cleared
		// 0, 3, 6, 7 matches the stored 0367, so the unlock finishes.
		draw(pattern, 0, 3, 6, 7);
		assertTrue(unlock.isFinishing());
		// follow returns the activity that the unlock screen started, which must be the pay code
		// screen.
		PayCodeActivity pay = (PayCodeActivity) AppHost.follow(unlock);

		ImageView qr = (ImageView) pay.findViewById(R.id.iv_qrcode);
		String[] shown = new String[1];
		// scan returns null until the image decodes; the one-element array lets the lambda hand
		// the decoded text out of the wait.
		waitFor(() -> (shown[0] = scan(qr)) != null, 15000, "the pay QR code shown");
		assertTrue(shown[0], s.payCodes(STUDENT).contains(shown[0]));

		CollectCodeActivity collect = AppHost.start(CollectCodeActivity.class, new Intent());
		ImageView cqr = (ImageView) collect.findViewById(R.id.iv_qrcode);
		waitFor(() -> (shown[0] = scan(cqr)) != null, 15000, "the collect QR code shown");
		// The collect code is shown in encoded form; decoded, it holds the same fields as the
		// PayInfo in WalletTest, with the student's id in third place.
		assertEquals("ZY:TCH:IMMU:PAY:001,转账," + STUDENT + ",0", Des3Util.decode(shown[0]));
	}

	/**
	 * Advances the main looper's clock by ms and runs the delayed tasks that fall due, so timed
	 * steps happen without real waiting.
	 */
	private static void waitMs(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}

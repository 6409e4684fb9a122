/*
 * Checks two rules the wallet tests rely on. The first is how a drawn lock pattern turns into
 * text: the setup's first step passes that text to its second step, and a match is stored encoded
 * on the user. The second is that the pay code is renewed both by a tap on the prompt and by a
 * timer. Every new code shown must be one the server issued.
 */
package com.talnetec.immc.wallet;

import static com.talnetec.immc.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.ui.my.wallet.LockSetupActivity;
import com.talnetec.immc.ui.my.wallet.PayCodeActivity;
import com.talnetec.immc.util.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The rules the wallet's jobs rest on: a lock pattern as text, and the pay code's refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletRulesTest {

	/** Each dot is its digit (row * 3 + column) in the order drawn; a dot jumped over is taken in between. */
	@Test
	public void patternAsText() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		LockSetupActivity lock = AppHost.start(LockSetupActivity.class,
				new Intent().putExtra("action", LockSetupActivity.ACTION_SET));
		// 0 to 2 jumps over 1, 2 to 8 over 5, 8 to 6 over 7
		draw(lock.findViewById(R.id.lock_pattern), 0, 2, 8, 6);
		// After step 1, the only fragment is step 2, and it carries the pattern text in its
		// arguments.
		Fragment step2 = lock.getSupportFragmentManager().getFragments().get(0);
		assertEquals("0125876", step2.getArguments().getString("lock_setup_choosed_pattern"));
		// every dot touched gives the same text: accepted and stored
		draw(step2.getView().findViewById(R.id.lock_pattern), 0, 1, 2, 5, 8, 7, 6);
		waitFor(lock::isFinishing, 10000, "the lock set");
		// The user's gesture password on the server is the Des3Util encoding of the text, not the
		// plain digits.
		assertEquals(Des3Util.encode("0125876"), UserBiz.getUserInfo(App.getToken()).getGesturePwd());
	}

	/** A tap on the prompt, and 120 s later the timer, each get a new code from the stand-in and show it. */
	@Test
	public void payCodeRefreshes() throws Exception {
		StubServer s = server();
		// loginWithLock signs in with the 0367 lock already set, so the pay code opens without
		// setup.
		loginWithLock(STUDENT, STUDENT_PWD, "0367");
		screenSize();
		// as the wallet's pay code row starts it
		PayCodeActivity pay = AppHost.start(PayCodeActivity.class, new Intent());
		ImageView qr = (ImageView) pay.findViewById(R.id.iv_qrcode);
		TextView prompt = (TextView) pay.findViewById(R.id.tv_prompt);
		String[] shown = new String[1];
		waitFor(() -> (shown[0] = scan(qr)) != null, 15000, "the first pay code");
		String first = shown[0];
		// Only the first code has been issued so far, so the later codes can be told apart by the
		// server's list.
		assertEquals(1, s.payCodes(STUDENT).size());

		prompt.performClick();
		String refreshed = pay.getString(R.string.already_refresh);
		waitFor(() -> refreshed.equals(prompt.getText().toString()), 15000, "the refresh made");
		// While it reads already_refresh, the prompt cannot be clicked, so a second tap cannot ask
		// again right away.
		assertFalse(prompt.isClickable());
		// Two seconds later, the prompt returns to its usual text and can be clicked again.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(pay.getString(R.string.auto_refresh_per_minute), prompt.getText().toString());
		assertTrue(prompt.isClickable());
		waitFor(() -> (shown[0] = scan(qr)) != null && !shown[0].equals(first), 15000, "a new code on a tap");
		String second = shown[0];
		assertTrue(s.payCodes(STUDENT).contains(second));

		// Together with the 2 s before, this brings the clock to 120 s after the tap, so the
		// timer's refresh falls due.
		ShadowLooper.idleMainLooper(118, TimeUnit.SECONDS);
		waitFor(() -> (shown[0] = scan(qr)) != null && !shown[0].equals(second), 15000, "a new code after 120 s");
		// The third code differs from both earlier ones and is among the codes the server issued.
		assertNotEquals(first, shown[0]);
		assertTrue(s.payCodes(STUDENT).contains(shown[0]));
	}
}

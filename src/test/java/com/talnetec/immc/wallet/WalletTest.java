package com.talnetec.immc.wallet;

import static com.talnetec.immc.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.ui.my.wallet.LockSetupActivity;
import com.talnetec.immc.ui.my.wallet.PayActivity;
import com.talnetec.immc.ui.my.wallet.WalletActivity;
import com.talnetec.immc.ui.my.wallet.model.PayInfo;
import com.talnetec.immc.util.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Job (issue 11): the student opens the wallet, sets its lock pattern in two steps (a too short
 * and a not matching pattern are refused), sees the balance, then pays the teacher an amount (the
 * screen a scanned collect code opens) and both balances change.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Test
	public void setLockSeeBalanceAndPay() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);

		// as the My tab's wallet row starts it: no lock yet, so the lock setup comes first
		WalletActivity wallet = AppHost.start(WalletActivity.class, new Intent());
		LockSetupActivity lock = (LockSetupActivity) AppHost.follow(wallet);

		// step 1: three dots are too few
		draw(lock.findViewById(R.id.lock_pattern), 0, 1, 2);
		assertEquals(lock.getString(R.string.gesture_too_sort), prompt(lock.getWindow().getDecorView()));
		// step 1, then a step 2 that does not match: back to step 1
		draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		View step2 = lock.getSupportFragmentManager().getFragments().get(0).getView();
		draw(step2.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
		assertEquals(lock.getString(R.string.pwd_different_please_input_again), prompt(step2));
		waitFor(() -> lock.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f != null && f.isAdded()),
				5000, "back to step 1");
		// both steps alike: stored, and the wallet shows the balance
		draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		View step2b = lock.getSupportFragmentManager().getFragments().get(0).getView();
		draw(step2b.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		waitFor(lock::isFinishing, 10000, "the lock set");
		String token = App.getToken();
		assertEquals(Des3Util.encode("0367"), UserBiz.getUserInfo(token).getGesturePwd());
		TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
		waitFor(() -> "200.00".equals(String.valueOf(balance.getText())), 10000, "the balance shown");

		// pay the teacher 12.50 from the screen the teacher's collect code opens
		PayActivity pay = AppHost.start(PayActivity.class,
				new Intent().putExtra("pay_info", new PayInfo("001", "转账", TEACHER, "0")));
		((EditText) pay.findViewById(R.id.edt_money)).setText("12.5");
		pay.findViewById(R.id.tv_pay).performClick();
		AppHost.settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pay.getString(R.string.confirm_pay_prompt, "12.50"), String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pay::isFinishing, 10000, "the payment made");
		assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());

		WalletActivity again = AppHost.start(WalletActivity.class, new Intent());
		TextView after = (TextView) again.findViewById(R.id.tv_balance);
		waitFor(() -> "187.50".equals(String.valueOf(after.getText())), 10000, "the payer's balance");
		// the receiver's wallet, as the lock setup and the wallet screen ask for it
		login(TEACHER, TEACHER_PWD);
		WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), Des3Util.encode("0124"));
		login(TEACHER, TEACHER_PWD);
		assertEquals("512.50", WalletBiz.getWallet().getBalance());
	}

	private static String prompt(View root) {
		return String.valueOf(((TextView) root.findViewById(R.id.tv_prompt)).getText());
	}
}

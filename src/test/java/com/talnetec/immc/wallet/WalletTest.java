/*
 * Covers the wallet's user journeys. In the first, the student opens the wallet from Home, is sent
 * to the two-step lock setup, is refused a short and then a mismatched pattern, and stores a
 * matching one. The student then sees a balance of 200.00, pays the teacher 12.50 through
 * PayActivity, and both balances are checked. Two more tests check that a lone decimal point
 * cannot be typed into the amount, and that backing out of a lock change leaves the wallet open.
 */
package com.talnetec.immc.wallet;

import static com.talnetec.immc.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.my.wallet.LockSetupActivity;
import com.talnetec.immc.ui.my.wallet.PayActivity;
import com.talnetec.immc.ui.my.wallet.WalletActivity;
import com.talnetec.immc.ui.my.wallet.model.PayInfo;
import com.talnetec.immc.util.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Jobs: the student opens the wallet from Home, sets its lock pattern in two steps (a too short
 * and a not matching pattern are refused), sees the balance, then pays the teacher an amount (the
 * screen a scanned collect code opens) and both balances change; a change of the lock pattern
 * cancelled leaves the wallet open.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Test
	public void setLockSeeBalanceAndPay() throws Exception {
		StubServer s = server();
		login(STUDENT, STUDENT_PWD);

		// the Home tab's wallet app: no lock yet, so the lock setup comes first
		MainActivity main = Home.openMain();
		Home.tap(Home.appCell(main, "钱包"));
		WalletActivity wallet = AppHost.start(WalletActivity.class, Home.nextStarted());
		// With no lock set, the wallet at once starts the lock setup, which follow returns.
		LockSetupActivity lock = (LockSetupActivity) AppHost.follow(wallet);

		// step 1: three dots are too few
		draw(lock.findViewById(R.id.lock_pattern), 0, 1, 2);
		// Three dots are too few, and step 1 stays on screen.
		assertEquals(lock.getString(R.string.gesture_too_sort), prompt(lock.getWindow().getDecorView()));
		// step 1, then a step 2 that does not match: back to step 1
		draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		// A valid first pattern brings up the step 2 fragment, and its own pattern view is used.
		View step2 = lock.getSupportFragmentManager().getFragments().get(0).getView();
		draw(step2.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
		assertEquals(lock.getString(R.string.pwd_different_please_input_again), prompt(step2));
		// After a mismatch, step 2 is removed; step 1 is back once no fragment is added, and null
		// entries in the fragment list are ignored.
		waitFor(() -> lock.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f != null && f.isAdded()),
				5000, "back to step 1");
		// both steps alike: stored, and the wallet shows the balance
		draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		View step2b = lock.getSupportFragmentManager().getFragments().get(0).getView();
		draw(step2b.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		waitFor(lock::isFinishing, 10000, "the lock set");
		String token = App.getToken();
		// The stored gesture password is the encoded form of 0367.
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
		// The typed 12.5 is shown as 12.50 in the confirm prompt, so the amount is formatted to
		// two decimals.
		assertEquals(pay.getString(R.string.confirm_pay_prompt, "12.50"), String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pay::isFinishing, 10000, "the payment made");
		assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());

		WalletActivity again = (WalletActivity) Home.openApp("钱包"); // unlocked minutes ago: no unlock asked
		TextView after = (TextView) again.findViewById(R.id.tv_balance);
		// 200.00 − 12.50 = 187.50: the payer's balance drops by exactly the amount.
		waitFor(() -> "187.50".equals(String.valueOf(after.getText())), 10000, "the payer's balance");
		// the receiver's wallet, as the lock setup and the wallet screen ask for it
		login(TEACHER, TEACHER_PWD);
		// The teacher needs a lock too before the wallet can be read, stored the same way as for
		// the student.
		WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), Des3Util.encode("0124"));
		login(TEACHER, TEACHER_PWD);
		// 512.50 − 12.50 = 500.00, so the teacher's balance before the payment was 500.00 and rose
		// by the amount.
		assertEquals("512.50", WalletBiz.getWallet().getBalance());
	}

	@Test
	public void aLonePointInTheAmountIsRefused() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		PayActivity pay = AppHost.start(PayActivity.class,
				new Intent().putExtra("pay_info", new PayInfo("001", "转账", TEACHER, "0")));
		EditText money = (EditText) pay.findViewById(R.id.edt_money);
		money.setText(".");
		// A lone point is removed from the field, leaving it empty.
		assertEquals("", money.getText().toString());
		money.setText("12.5");
		// A normal decimal amount is kept as typed.
		assertEquals("12.5", money.getText().toString());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void cancellingAChangeOfTheLockKeepsTheWalletOpen() throws Exception {
		server();
		// The lock is already set, so opening the wallet goes straight to the balance.
		loginWithLock(STUDENT, STUDENT_PWD, "0367");
		WalletActivity wallet = (WalletActivity) Home.openApp("钱包");
		TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
		waitFor(() -> "200.00".equals(String.valueOf(balance.getText())), 10000, "the wallet shown");

		// "more", change the gesture password: the lock asked for, then the new one's setup, left
		wallet.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// viewWithText finds the label; the loop climbs to the nearest ancestor with a click
		// listener, the row that handles the tap.
		View change = AppHost.viewWithText(more.getContentView(), wallet.getString(R.string.modify_gesture_pwd));
		while (!change.hasOnClickListeners())
			change = (View) change.getParent();
		change.performClick();
		// Changing the pattern first asks for the current one in an unlock screen.
		Activity unlock = AppHost.follow(wallet);
		draw(unlock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		// The right pattern, 0367, leads on to the setup of the new pattern.
		LockSetupActivity setup = (LockSetupActivity) AppHost.follow(unlock);
		setup.findViewById(R.id.header_left).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(setup.isFinishing());
		// Only the setup closes; the wallet behind it stays open.
		assertFalse(wallet.isFinishing());
	}

	/**
	 * Reads tv_prompt under the given root, so it works for the activity's window and for a step's
	 * fragment view alike.
	 */
	private static String prompt(View root) {
		return String.valueOf(((TextView) root.findViewById(R.id.tv_prompt)).getText());
	}
}

/*
 * Tests the teacher's side of the PC login. The server hands out a code as "clientId,timestamp",
 * which gets the ZY:TCH:QRLOGIN: prefix and is fed to the scanner fragment as a decoded result.
 * Two confirmation screens are opened for one code before either confirms. The first confirmation
 * records the teacher on the server; the second must be refused with a toast and keep its screen
 * open. scan() does the scanner part for both.
 */
package com.talnetec.immc.live;

import static com.talnetec.immc.live.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.live.ConfirmLoginLivePCDeviceActivity;
import com.talnetec.immc.ui.zbar.ZBarScannerFragment;
import com.talnetec.immc.ui.zbar.ZBarScannerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zbar.Result;
import stubserver.StubServer;

/**
 * Job: the teacher scans the QR code that a live's PC shows ("ZY:TCH:QRLOGIN:clientId,
 * timestamp"); the scanner opens the confirmation with the code's client id and time, and the
 * teacher confirms the login. A second screen of the same code, scanned while it still waited, is
 * refused once the first has confirmed it.
 * <p>
 * As in the assets part's ScanCodeTest, the zbar packages are instrumented (their native decoder
 * can't load on the JVM) and the fragment is handed the result its view gives for a decoded frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "me.dm7.barcodescanner", "net.sourceforge.zbar" })
public class PcLoginTest {

	@Test
	public void theTeacherScansAndConfirmsAPcLoginOnceOnly() throws Exception {
		StubServer s = Live.server();
		login(TEACHER, TEACHER_PWD);
		// Splitting "clientId,timestamp" puts the client id in code[0] and the time in code[1];
		// assertNull shows that no one has confirmed yet.
		String[] code = s.requestPcLogin().split(",");
		assertNull(s.pcLoginConfirmedBy(code[0]));

		ConfirmLoginLivePCDeviceActivity confirm = scan("ZY:TCH:QRLOGIN:" + code[0] + "," + code[1]);
		// Both scans happen before any confirm, so the second screen holds a code that was still
		// valid when it was scanned.
		ConfirmLoginLivePCDeviceActivity again = scan("ZY:TCH:QRLOGIN:" + code[0] + "," + code[1]);
		confirm.findViewById(R.id.tv_confirm_login).performClick();
		waitFor(confirm::isFinishing, 10000, "the login confirmed");
		assertEquals(TEACHER, s.pcLoginConfirmedBy(code[0]));

		// the other screen of the same code: no longer valid, the screen stays
		again.findViewById(R.id.tv_confirm_login).performClick();
		// showedToast compares the whole toast text, so the refusal message must match it exactly.
		waitFor(() -> ShadowToast.showedToast("二维码已失效，请刷新后重新扫描"), 10000, "the refusal");
		assertFalse(again.isFinishing());
	}

	/** Opens the scanner as the quick actions do, hands it the decoded code and follows to the screen it opens. */
	private static ConfirmLoginLivePCDeviceActivity scan(String code) {
		ZBarScannerFragmentActivity scanner = AppHost.start(ZBarScannerFragmentActivity.class, new Intent());
		// The fragment is found by its layout id, scanner_fragment.
		ZBarScannerFragment f = (ZBarScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
		Result r = new Result();
		r.setContents(code);
		r.setBarcodeFormat(me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE);
		// handleResult is what the scanner view calls with a decoded frame; calling it directly
		// skips the camera and the native decoder.
		f.handleResult(r);
		// Handling may go through background work, so this polls the started-activity queue with
		// peek, which leaves the intent there for follow to take.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000, "the code handled");
		// The scanner finishes itself once it has handed on a code.
		assertTrue(scanner.isFinishing());
		return (ConfirmLoginLivePCDeviceActivity) AppHost.follow(scanner);
	}
}

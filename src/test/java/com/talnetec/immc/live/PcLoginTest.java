package com.talnetec.immc.live;

import static com.talnetec.immc.live.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.live.ConfirmLoginLivePCDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Job (issue 14): the teacher confirms the login of a PC that shows a live's QR code, on the screen
 * that the scanner opens with the code's client id and time; the same code a second time is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLoginTest {

	@Test
	public void theTeacherConfirmsAPcLoginOnceOnly() throws Exception {
		StubServer s = Live.server();
		login(TEACHER, TEACHER_PWD);
		String[] code = s.requestPcLogin().split(",");
		assertNull(s.pcLoginConfirmedBy(code[0]));

		ConfirmLoginLivePCDeviceActivity confirm = open(code);
		confirm.findViewById(R.id.tv_confirm_login).performClick();
		waitFor(confirm::isFinishing, 10000, "the login confirmed");
		assertEquals(TEACHER, s.pcLoginConfirmedBy(code[0]));

		// the code once more: no longer valid, the screen stays
		ConfirmLoginLivePCDeviceActivity again = open(code);
		again.findViewById(R.id.tv_confirm_login).performClick();
		waitFor(() -> ShadowToast.showedToast("二维码已失效，请刷新后重新扫描"), 10000, "the refusal");
		assertFalse(again.isFinishing());
	}

	/** As ZBarScannerFragment opens it for a scanned "ZY:TCH:QRLOGIN:clientId,timestamp". */
	private static ConfirmLoginLivePCDeviceActivity open(String[] code) {
		return AppHost.start(ConfirmLoginLivePCDeviceActivity.class,
				new Intent().putExtra("key_string", code[0]).putExtra("key_string2", code[1]));
	}
}

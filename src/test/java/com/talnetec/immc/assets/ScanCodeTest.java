/*
 * Checks what the scanner screen does with each kind of decoded text, with no camera frame
 * involved: scan() opens ZBarScannerFragmentActivity and passes a built Result straight to the
 * fragment's handleResult. The outcome shows in one of three ways, the activity finishing, an
 * activity it started, or a new alert, and scan() waits for any of them. The picture test instead
 * renders a real QR code with ZXing and lets the image browser find it, which needs native
 * graphics mode.
 */
package com.talnetec.immc.assets;

import static com.talnetec.immc.cloud.Clouds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.ui.ConfirmLoginActivity;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.ui.my.wallet.PayActivity;
import com.talnetec.immc.ui.my.wallet.model.PayInfo;
import com.talnetec.immc.ui.zbar.ZBarScannerFragment;
import com.talnetec.immc.ui.zbar.ZBarScannerFragmentActivity;
import com.talnetec.immc.util.Des3Util;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zbar.Result;
import stubserver.StubServer;

/**
 * Job: a scanned code is read by the stand-in and opens what it names: a user's card
 * that user's page, a PC's login code the confirmation of that login; a picture's QR code, picked
 * in the image browser, opens its page. Then which code opens what: a web address, an asset's
 * number, a collect code, a PC login no longer waiting, any other text.
 * <p>
 * The scanner view is the served zbar library's; its native decoder can't be loaded on the JVM, so
 * its packages are instrumented (Robolectric then skips loadLibrary and the native calls), the
 * camera is Robolectric's, and the test hands the fragment the result the view gives after
 * decoding a frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "me.dm7.barcodescanner", "net.sourceforge.zbar" })
public class ScanCodeTest {

	@Test
	public void scannedCodeOpensAUserAndAPcLogin() throws Exception {
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);

		// a student's card, as MyQRActivity shows it
		ZBarScannerFragmentActivity scanner = scan(Des3Util.encode("ZY:TCH:BROWSE_PROFILE:" + STUDENT2));
		// A recognised card closes the scanner at once, leaving the user's page as the next
		// screen.
		assertTrue(scanner.isFinishing());
		Activity user = AppHost.follow(scanner);
		assertTrue(user instanceof UserInfoActivity);
		waitFor(() -> AppHost.texts(user).contains("赵同学"), 10000, "the student's page");

		// the PC page's login code
		String[] pc = s.requestPcLogin().split(",");
		scanner = scan("ZY:TCH:PORTAL:QRLOGIN:" + pc[0] + "," + pc[1]);
		ConfirmLoginActivity confirm = (ConfirmLoginActivity) AppHost.follow(scanner);
		confirm.findViewById(R.id.tv_confirm_login).performClick();
		waitFor(confirm::isFinishing, 10000, "the login confirmed");
		// The server records who confirmed, so the test checks that it was the logged-in teacher.
		assertEquals(TEACHER, s.pcLoginConfirmedBy(pc[0]));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureQrCodeOpensItsPage() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		String url = "http://127.0.0.1:18080/immc/webapp/site";
		File png = File.createTempFile("qrcode", ".png");
		BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		// Each BitMatrix cell becomes one pixel, black where set and white elsewhere.
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		ImageIO.write(img, "png", png);

		// as a picked picture's cell opens the browser (AssetAttachPicAdapter)
		ArrayList<AttachPic> pics = new ArrayList<>();
		// The same local file URI fills all three AttachPic values.
		String local = "file://" + png.getAbsolutePath();
		pics.add(new AttachPic(local, local, local));
		ImageBrowserActivity browser = AppHost.start(ImageBrowserActivity.class,
				new Intent().putExtra("index", 0).putExtra("pics", pics));
		// Waits until the photo view exists and carries the click-listener tag before pressing it.
		waitFor(() -> browser.findViewById(R.id.photo_view) != null
				&& browser.findViewById(R.id.photo_view).getTag(R.string.convertview_clicklistener_tag) != null, 10000,
				"the picture shown");
		// a long press on the picture
		View photo = browser.findViewById(R.id.photo_view);
		// Down, then a second of main-looper time, then up at the same point with the same down
		// time: held long enough to count as a long press rather than a tap.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000, "the picture's menu");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, menu.getListView().getAdapter().getCount()); // a QR code found: save, scan
		// Item 1 is the scan entry; it goes straight to the web page for the decoded address.
		shadowOf(menu).clickOnItem(1);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));
	}

	@Test
	public void whichCodeOpensWhat() throws Exception {
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);

		// a web address: the page
		ZBarScannerFragmentActivity scanner = scan("http://127.0.0.1:18080/immc/webapp/site");
		Intent page = shadowOf(scanner).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/immc/webapp/site", page.getStringExtra("url"));
		assertTrue(scanner.isFinishing());

		// an asset's number: what and where it is
		long now = System.currentTimeMillis() / 1000;
		AssetsManageBiz.create("", "", "HP-4500", "打印机", "SN-7788", "", "", "", "", "A101", now, now, "");
		scanner = scan("SN-7788");
		// An asset's number is looked up on the server and shown as remark and model, then serial,
		// then location, one per line.
		assertEquals("打印机 HP-4500\nSN-7788\nA101", message());
		// Unlike the other codes, this prompt leaves the scanner open.
		assertTrue(!scanner.isFinishing());

		// a student's collect code: paying that student
		scanner = scan(Des3Util.encode("ZY:TCH:IMMU:PAY:001,转账," + STUDENT2 + ",0"));
		Intent pay = shadowOf(scanner).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The payment details travel as a serialized PayInfo under pay_info.
		PayInfo info = (PayInfo) pay.getSerializableExtra("pay_info");
		assertEquals(STUDENT2, info.getRecUserCode());

		// a PC login no longer waiting (confirmed once already)
		String[] pc = s.requestPcLogin().split(",");
		scanner = scan("ZY:TCH:PORTAL:QRLOGIN:" + pc[0] + "," + pc[1]);
		ConfirmLoginActivity confirm = (ConfirmLoginActivity) AppHost.follow(scanner);
		confirm.findViewById(R.id.tv_confirm_login).performClick();
		waitFor(confirm::isFinishing, 10000, "the login confirmed");
		// The same code again, after its login was confirmed, gives a prompt instead of the
		// confirmation screen.
		scan("ZY:TCH:PORTAL:QRLOGIN:" + pc[0] + "," + pc[1]);
		assertEquals("二维码已失效", message());

		// any other text: a web search offered
		scanner = scan("hello");
		assertEquals("hello", message());
		// The positive button starts the web search, sent as ACTION_WEB_SEARCH with the text as
		// its query.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		Intent search = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("hello", search.getStringExtra(android.app.SearchManager.QUERY));
	}

	/** Opens the scanner as the quick actions do and hands it the code its view decoded. */
	private static ZBarScannerFragmentActivity scan(String code) {
		// getNextStartedActivity removes each intent it returns, so looping until null empties the
		// queue before this scan.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // what earlier screens started is done with
		ZBarScannerFragmentActivity a = AppHost.start(ZBarScannerFragmentActivity.class, new Intent());
		// The fragment is the one the activity's layout places at scanner_fragment.
		ZBarScannerFragment f = (ZBarScannerFragment) a.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
		Result r = new Result();
		r.setContents(code);
		r.setBarcodeFormat(me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE);
		// The alert shown before this scan is kept so that a new prompt can be told apart from an
		// old one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		f.handleResult(r);
		// peek rather than get, so the started intent stays queued for the caller to read.
		waitFor(() -> a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != before, 10000, "the code handled");
		return a;
	}

	/** The message of the prompt shown. */
	private static String message() {
		// String.valueOf turns a missing message into the text null rather than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

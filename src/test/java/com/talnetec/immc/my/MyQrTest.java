/*
 * Checks that the QR card screen writes an image whose code reads back as the user's
 * profile-browse string. The test opens the screen from iv_qr and waits for the JPEG in the hidden
 * cache. It then decodes the image with ZXing and deciphers the text with Des3Util. Native
 * graphics mode is set so the drawn bitmap has real pixels to decode.
 */
package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.my.MyQRActivity;
import com.talnetec.immc.util.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.ixvaren.android.utils.StorageUtil;

/** Job: the user shows the QR card that others scan to open the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQrTest {

	@Test
	public void theQrCardCarriesTheUsersCode() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		main.findViewById(R.id.iv_qr).performClick();
		AppHost.settle();
		MyQRActivity qr = next(main, MyQRActivity.class);

		// The file name includes the account, so each user's card is a separate file. The wait
		// ends once the file exists, after at most 10 seconds.
		File image = new File(StorageUtil.getChildDirOfHiddenCache("user_qr"), "my_qr_image_" + STUDENT + ".jpg");
		waitFor(image::isFile, 10000, "the QR card drawn");
		BufferedImage img = ImageIO.read(image);
		// ARGB ints row by row with a stride equal to the width, the layout RGBLuminanceSource
		// takes.
		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
		// what a scanner reads: the profile-browse code of this user, enciphered
		assertEquals("ZY:TCH:BROWSE_PROFILE:" + STUDENT, Des3Util.decode(scanned));
		// The screen must also show the my_qr title among its texts.
		assertTrue(AppHost.texts(qr).contains(qr.getString(R.string.my_qr)));
	}
}

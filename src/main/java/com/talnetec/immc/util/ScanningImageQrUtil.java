/*
 * Decodes an image file, scaled down if needed, and runs ZXing on its pixels, looking for QR codes
 * only.
 */
package com.talnetec.immc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class ScanningImageQrUtil {

	/** 识别时图片的最大边长，过大的图片先缩小 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 返回图片中二维码的内容；图片中没有二维码时返回 null
	 */
	public static String scanning(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size, without allocating pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles until the longer side fits: for 3000 x 2000, 3000 > 1024 gives
		// 2, 1500 > 1024 gives 4, and 750 stops the loop. An unreadable file reports a width of
		// -1, so the loop ends at once and the decode below returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// RGBLuminanceSource needs packed ARGB ints, row-major, width per row.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// TRY_HARDER spends more time searching the image; limiting formats to QR keeps other
		// barcode types from matching.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
					hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}

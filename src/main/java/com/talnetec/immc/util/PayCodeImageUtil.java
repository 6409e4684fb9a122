/*
 * Static helpers that turn text into QR code or Code 128 barcode bitmaps, and rotate bitmaps. Each
 * encoder fills a row-major int array with black or white from the ZXing bit matrix, then copies
 * the array into an ARGB_8888 bitmap.
 */
package com.talnetec.immc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码 / 条形码图片生成
 */
public class PayCodeImageUtil {

	/**
	 * 生成边长为 size 像素的二维码图片（黑色模块、白色底）；无法编码时返回 null
	 */
	public static Bitmap createQRImage(String content, int size) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A margin of 1 keeps a one-module white quiet zone around the code inside the
			// requested size.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixel (x, y) sits at index y * size + x; for size 200, pixel (3, 1) is at
					// index 203.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}

	/**
	 * 把图片旋转 degrees 度（正数为顺时针），返回新的图片
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With filtering on, the rotated image is smoothed; for angles that are not multiples of
		// 90 the new bitmap grows to the rotated image's bounding box.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 生成 Code 128 条形码图片：宽 width、条高 height 像素；displayCode 为 true 时在条码下方
	 * 高 textHeight 的区域里以 textSize（sp）居中写出内容。无法编码时抛出 WriterException。
	 */
	public static Bitmap creatBarcode(Context context, String contents, int width, int height,
			int textHeight, int textSize, boolean displayCode) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Margin 0 makes the bars start at x = 0 and end at the right edge, with no quiet zone
		// added.
		hints.put(EncodeHintType.MARGIN, 0);
		BitMatrix matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, width, height, hints);
		// For example, width 300, height 80 and textHeight 30 give a 300 x 110 bitmap whose top 80
		// rows hold the bars.
		int totalHeight = displayCode ? height + textHeight : height;
		Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
		// The array covers only the bar rows; the text strip below is painted separately.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (displayCode) {
			Canvas canvas = new Canvas(bitmap);
			Paint bg = new Paint();
			bg.setColor(Color.WHITE);
			// A new ARGB_8888 bitmap starts fully transparent, so the text strip is filled white
			// before the text is drawn.
			canvas.drawRect(0, height, width, totalHeight, bg);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			// The size is given in sp and converted to pixels with the device's display metrics,
			// so it follows the user's font scale.
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
					context.getResources().getDisplayMetrics()));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// fm.top is negative and fm.bottom positive, so this centres the font box in the
			// strip: with textHeight 30, top -20 and bottom 5, the baseline is height + 22.5 and
			// the box spans height + 2.5 to height + 27.5.
			float baseline = height + (textHeight - fm.bottom - fm.top) / 2f;
			// Because of CENTER alignment, x is the horizontal midpoint of the text.
			canvas.drawText(contents, width / 2f, baseline, paint);
		}
		return bitmap;
	}
}

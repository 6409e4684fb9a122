/*
 * Shrinks images for upload in two stages. compressPictureToBitmap reads only the bounds, decodes
 * with a power-of-two sample size, then rescales so neither side exceeds the screen's longer side.
 * compressPictureToByteArray re-encodes that bitmap as JPEG, lowering quality until the output
 * fits the byte limit. Files that cannot be decoded fall back to their raw bytes through
 * FileUtil.readBytes.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片压缩：上传前把图片缩小到不超过屏幕尺寸，再以 JPEG 压缩到 {@link #MAX_BYTES} 以内。
 */
public class Compress {

	/** 压缩后的 JPEG 最大字节数 */
	public static final int MAX_BYTES = 200 * 1024;
	/** JPEG 初始质量 */
	private static final int START_QUALITY = 90;
	/** JPEG 最低质量 */
	private static final int MIN_QUALITY = 30;

	/**
	 * 把图片文件压缩为 JPEG 字节数组，用于上传。文件不是可解码的图片时（如视频）原样读出文件内容。
	 */
	public static byte[] compressPictureToByteArray(Context context, File file) {
		Bitmap bitmap = compressPictureToBitmap(context, file);
		if (bitmap == null) {
			return readFile(file);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = START_QUALITY;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// 逐步降低质量，直到不超过上限或到达最低质量
		while (bos.size() > MAX_BYTES && quality > MIN_QUALITY) {
			quality -= 10;
			bos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		// The bitmap is owned here and recycled once it is encoded.
		bitmap.recycle();
		return bos.toByteArray();
	}

	/**
	 * 按屏幕尺寸采样解码图片文件，宽高都不超过屏幕的长边；文件不是可解码的图片时返回 null。
	 */
	public static Bitmap compressPictureToBitmap(Context context, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// With inJustDecodeBounds only the size is read and no pixels are allocated; an
		// undecodable file leaves the size non-positive.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		if (maxSide <= 0) {
			maxSide = 1280;
		}
		int inSampleSize = 1;
		// Example: a 4000x3000 image with maxSide 1920 gives 4000/2 = 2000 >= 1920, so the sample
		// size is 2; then 4000/4 = 1000 < 1920 stops the loop. Decoding yields about 2000x1500,
		// which is later scaled by 0.96 to 1920x1440.
		while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= maxSide) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		// 采样后仍大于长边限制时再按比例缩放
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSide) {
			Bitmap scaled = scale(bitmap, (float) maxSide / longSide);
			// createBitmap may return the source itself, and recycling it then would invalidate
			// the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 按比例缩放图片，例如 1.1f 放大到 110%；返回新的图片，原图不变
	 */
	public static Bitmap scale(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static byte[] readFile(File file) {
		try {
			return FileUtil.readBytes(file);
		} catch (IOException e) {
			throw new RuntimeException("Failed to read " + file, e);
		}
	}
}

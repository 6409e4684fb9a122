/*
 * Crops a bitmap to its centred square.
 */
package com.talnetec.immc.util.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;

/**
 * 图片缩放、裁剪
 */
public class ImageZoomUtil {

	/** 列表中附件图片（缩略图）的边长：80dp 对应的像素 */
	public static final int ATTACH_PIC_MAX_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
			Resources.getSystem().getDisplayMetrics());

	/**
	 * 从图片中间裁出最大的正方形（头像、缩略图用）
	 */
	public static Bitmap clipImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width == height) {
			// A bitmap that is already square comes back as the same object, not a copy.
			return bitmap;
		}
		int side = Math.min(width, height);
		// For 400 x 300, side is 300 and the crop starts at (50, 0), so 50 columns are cut from
		// each side.
		return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
	}
}

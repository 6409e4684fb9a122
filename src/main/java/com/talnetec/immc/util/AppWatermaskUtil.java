/*
 * Builds a square watermark tile. Text is laid out in a TextView sized from the tile width and
 * drawn into a bitmap. That bitmap is rotated by -45 degrees and drawn onto a transparent
 * size×size bitmap, centered horizontally at the top. The caller owns the returned bitmap.
 */
package com.talnetec.immc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

public class AppWatermaskUtil {

	/**
	 * get watermark bitmap
	 * 
	 * @param content
	 * @param size
	 */
	public static Bitmap genWatermaskBitmap(Context context, String content, int size) {
		Bitmap contentBitmap = genContextTextBitmap(context, size, content);
		// Placement below depends on the rotated bitmap's dimensions, not on size.
		contentBitmap = PayCodeImageUtil.rotate(contentBitmap, -45);
		int contentHeight = contentBitmap.getHeight();
		int contentWidth = contentBitmap.getWidth();

		Bitmap newBitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);

		// A new ARGB_8888 bitmap starts fully transparent, and drawing with a transparent color in
		// the default mode leaves it so.
		canvas.drawRect(0, 0, size, size, paint);
		// Integer centering: with size 300 and a rotated width of 340, x is -20, so 20 pixels are
		// cut from each side; the top is at y 0, so anything taller than size is cut at the
		// bottom.
		canvas.drawBitmap(contentBitmap, (size - contentWidth) / 2, 0, null);
		// The rotated bitmap has been drawn and is not returned, so its pixels are released here.
		contentBitmap.recycle();

		return newBitmap;
	}

	/**
	 * get watermark bitmap by content
	 * 
	 * @param context
	 * @param width
	 * @param content
	 */
	private static Bitmap genContextTextBitmap(Context context, int width, String content) {
		TextView tv = new TextView(context);
		tv.setWidth(width);

		// The high byte 0x22 is the alpha, so the text is drawn mostly transparent.
		tv.setTextColor(0x228B8787);

		tv.setMaxLines(2);
		tv.setGravity(Gravity.CENTER);
		// The text size is a fifth of the width, converted from pixels to sp, minus one; for
		// example, width 500 gives 100 px before conversion.
		tv.setTextSize(DensityUtil.px2sp(context, width / 5) - 1);
		
		tv.setText(content);

		// With UNSPECIFIED, the view reports its natural size; setWidth already fixes the width,
		// and setMaxLines limits the height to two lines.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv.measure(measureSpec, measureSpec);

		int measuredWidth = tv.getMeasuredWidth();
		int measuredHeight = tv.getMeasuredHeight();
		// The view needs bounds from layout before it can draw into the canvas.
		tv.layout(0, 0, measuredWidth, measuredHeight);
		Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight, Config.ARGB_8888);
		Canvas c = new Canvas(b);
		tv.draw(c);
		return b;
	}

}

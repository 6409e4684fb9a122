/*
 * Renders a week grid as a bitmap of dots, one per array entry, drawn with the first paint where
 * the entry is 1 and with the grey paint otherwise. The outer index runs along x and the inner
 * index along y. The bitmap size comes from the array's dimensions, so the grid must be non-empty
 * and each inner array as long as the first.
 */
package com.talnetec.immc.ui.home.app.timetable.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.ixvaren.android.utils.DensityUtil;

public class WeekCellUtil {

    //根据周的课程安排生成周的课程表
    public static Bitmap getSyllabusBitmap (Context context, int[][] weekdatas) {
        // Used as the dot diameter; padding, half of it, is the radius and the offset of the first
        // centre from the edge.
        int lightCircleRadius = DensityUtil.dip2px(context, 4);//圆点的直径
        int padding = lightCircleRadius / 2;//圆点的半径
        int spaceBetween = DensityUtil.dip2px(context, 1.5f);//圆点之间的间距
        int width = weekdatas.length * lightCircleRadius + (weekdatas.length - 1) * spaceBetween;
        int height = weekdatas[0].length * lightCircleRadius + (weekdatas[0].length - 1) * spaceBetween;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint lightPaint = new Paint();
        lightPaint.setARGB(255,18, 221, 212);
        lightPaint.setAntiAlias(true);
        lightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint greyPaint = new Paint();
        greyPaint.setARGB(255,207,219,219);
        greyPaint.setAntiAlias(true);
        greyPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        for (int i = 0; i < weekdatas.length; i ++) {
            for (int j = 0; j < weekdatas[i].length; j ++) {
                if (weekdatas[i][j] == 1) {
                    // The centre of dot i on x is i * (2 * padding + spaceBetween) + padding, and
                    // likewise on y with j; with padding 4 and gap 3, dot 2 is centred at 26.
                    canvas.drawCircle(padding * 2 * i + padding + spaceBetween * i,padding * 2 * j+padding + spaceBetween * j, padding, lightPaint);
                } else {
                    canvas.drawCircle(padding * 2 * i + padding + spaceBetween * i,padding * 2 * j+padding + spaceBetween * j, padding, greyPaint);
                }
            }
        }
        return bitmap;
    }

}

/*
 * Scales and tilts ViewPager pages about the Y axis as they slide, shrinking pages away from the
 * centre to at least 85% and rotating them up to 20 degrees per page of offset.
 */
package com.talnetec.immc.ui.home.app.timetable.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 课程表的课程详情的翻转效果
 *
 */
public class CourseCellDetailTransformation implements ViewPager.PageTransformer {
	
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    private static final float MAX_ROTATE = 30.0f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        float pageCenterX = pageWidth / 2;
        float pageCenterY = pageHeight / 2;

        // Scale is 1 at position 0 and stays at 0.85 once |position| reaches 0.15; rotation is 30
        // * 2 / 3 = 20 degrees per unit, so position -0.5 gives scale 0.85 and rotation 10, and
        // 0.5 gives -10.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float rotate = MAX_ROTATE * 2 /3 * Math.abs(position);

        // Pages more than one slot to the left are left untouched and keep whatever values they
        // last received.
        if(position < -1) {

        } else if(position < 0) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(rotate);
        } else if(position >= 0 && position < 1) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        } else if(position >= 1) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        }
    }
}

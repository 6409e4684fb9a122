/*
 * Item decoration that only ever sets the left inset, leaving the other three offsets as
 * RecyclerView passed them in.
 */
package com.talnetec.immc.ui.teaching.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向列表中条目之间的间距: 除第一项外, 每项左侧留出space像素
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view whose position is unknown,
        // which is not 0, so such a view also gets the left gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = space;
        }
    }
}

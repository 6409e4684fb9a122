/*
 * A ScrollBar whose slide indicator is a view inflated from a layout resource. Its size comes from
 * that layout's own width and height, with the tab's size used as a fallback.
 */
package cn.ixvaren.android.view.pager.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class LayoutBar implements ScrollBar {

    protected Context context;
    protected int layoutId;
    protected View view;
    protected int height, width;
    protected Gravity gravity;

    public LayoutBar(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        this.context = context;
        this.layoutId = layoutId;
        // Inflating against a temporary LinearLayout without attaching keeps the root's layout
        // width and height as LayoutParams, which the next two lines read.
        this.view = LayoutInflater.from(context).inflate(layoutId, new LinearLayout(context), false);
        this.height = view.getLayoutParams().height;
        this.width = view.getLayoutParams().width;
        this.gravity = gravity;
    }

    @Override
    public int getHeight(int tabHeight) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so either one falls back to the tab height;
        // an explicit 6px height stays 6.
        return height > 0 ? height : tabHeight;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width > 0 ? width : tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}

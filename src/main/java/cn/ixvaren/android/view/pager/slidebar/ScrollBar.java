/*
 * Contract for the marker under the selected tab. The implementer sizes the bar from the tab's
 * size, supplies its view and gravity, and receives page-scroll progress to move or redraw it.
 */
package cn.ixvaren.android.view.pager.slidebar;

import android.view.View;

/**
 * Slide bar of a tab indicator: the view that marks the selected tab, its size and where it sits.
 */
public interface ScrollBar {

    /**
     * @param tabHeight height of the tab the bar is drawn under
     * @return height of the bar
     */
    int getHeight(int tabHeight);

    /**
     * @param tabWidth width of the tab the bar is drawn under
     * @return width of the bar
     */
    int getWidth(int tabWidth);

    View getSlideView();

    Gravity getGravity();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}

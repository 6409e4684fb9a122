/*
 * Stand-in for the library com.heaven7.android.dragflowlayout (a draggable flow layout), which no
 * registry serves: only the members that the project's files call.
 */
package com.heaven7.android.dragflowlayout;

import android.view.View;
import android.widget.LinearLayout;

/** Makes and binds the item views of a DragFlowLayout. */
public abstract class DragAdapter<T> {

    public abstract int getItemLayoutId();

    public abstract void onBindData(View itemView, int dragState, T data);

    public abstract T getData(View itemView);

    /** Layout params of each item; null keeps wrap_content. */
    public LinearLayout.LayoutParams getItemLayoutParams() {
        return null;
    }
}

/*
 * An abstract adapter for grid items of type T: subclasses create each item view, bind data into
 * it, and may handle clicks.
 */
package cn.ixvaren.android.view.ninegrid;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NineGridViewAdapter<T> {

    protected abstract View genItemView(Context context);

    protected abstract void onDisplayItem(Context context, View view, T data);

    /**
     * The empty default makes click handling optional; it receives the clicked index together with
     * the whole data list.
     */
    protected void onItemClick(Context context, View view, int idx, List<T> data) {
    }

}

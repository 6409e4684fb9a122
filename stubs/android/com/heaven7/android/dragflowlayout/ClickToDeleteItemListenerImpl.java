/*
 * Stand-in for the library com.heaven7.android.dragflowlayout (a draggable flow layout), which no
 * registry serves: only the members that the project's files call.
 */
package com.heaven7.android.dragflowlayout;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * An item click listener that, while the layout is in drag state, removes the clicked item when the
 * click falls on the item's delete view (or when no position is known), then calls onDeleteSuccess.
 */
public abstract class ClickToDeleteItemListenerImpl implements DragFlowLayout.OnItemClickListener {
    private final int deleteViewId;

    public ClickToDeleteItemListenerImpl(int deleteViewId) {
        this.deleteViewId = deleteViewId;
    }

    @Override
    public boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState) {
        if (dragState == DragFlowLayout.DRAG_STATE_IDLE) {
            return false;
        }
        View deleteView = child.findViewById(deleteViewId);
        if (deleteView == null || deleteView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (event != null) {
            Rect r = new Rect();
            deleteView.getHitRect(r);
            int x = (int) event.getX() - child.getLeft();
            int y = (int) event.getY() - child.getTop();
            if (r.width() > 0 && !r.contains(x, y)) {
                return false;
            }
        }
        Object data = dragFlowLayout.getAdapter().getData(child);
        dragFlowLayout.getDragItemManager().removeItem(child);
        onDeleteSuccess(dragFlowLayout, child, data);
        return true;
    }

    protected void onDeleteSuccess(DragFlowLayout dfl, View child, Object data) {
    }
}

/*
 * Stand-in for the library com.heaven7.android.dragflowlayout (a draggable flow layout), which no
 * registry serves: only the members that the project's files call. It lays its children out left
 * to right in rows; a long press puts it in drag state, where moving a pressed draggable item over
 * another item moves it to that place; finishDrag() goes back to the idle state.
 */
package com.heaven7.android.dragflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DragFlowLayout extends ViewGroup {
    public static final int DRAG_STATE_IDLE = 1;
    public static final int DRAG_STATE_DRAGGING = 2;

    public interface OnItemClickListener {
        boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState);
    }

    public interface OnDragStateChangeListener {
        void onDragStateChange(DragFlowLayout dfl, int dragState);
    }

    private DragAdapter adapter;
    private final DragItemManager itemManager = new DragItemManager();
    private OnItemClickListener onItemClickListener;
    private OnDragStateChangeListener onDragStateChangeListener;
    private boolean draggable = true;
    private int dragState = DRAG_STATE_IDLE;
    private View dragView;
    private final GestureDetector gestureDetector;

    public DragFlowLayout(Context context) {
        this(context, null);
    }

    public DragFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildAt(e.getX(), e.getY());
                if (child != null && onItemClickListener != null) {
                    return onItemClickListener.performClick(DragFlowLayout.this, child, e, dragState);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildAt(e.getX(), e.getY());
                if (draggable && child != null && isDraggable(child)) {
                    setDragState(DRAG_STATE_DRAGGING);
                    dragView = child;
                }
            }
        });
    }

    public void setDragAdapter(DragAdapter adapter) {
        this.adapter = adapter;
    }

    public DragAdapter getAdapter() {
        return adapter;
    }

    public DragItemManager getDragItemManager() {
        return itemManager;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    public void setOnDragStateChangeListener(OnDragStateChangeListener l) {
        this.onDragStateChangeListener = l;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** Leaves the drag state and binds the items again for the idle state. */
    public void finishDrag() {
        dragView = null;
        setDragState(DRAG_STATE_IDLE);
    }

    private void setDragState(int state) {
        if (dragState == state) {
            return;
        }
        dragState = state;
        for (int i = 0; i < getChildCount(); i++) {
            bind(getChildAt(i));
        }
        if (onDragStateChangeListener != null) {
            onDragStateChangeListener.onDragStateChange(this, state);
        }
    }

    @SuppressWarnings("unchecked")
    private void bind(View child) {
        adapter.onBindData(child, dragState, adapter.getData(child));
    }

    private boolean isDraggable(View child) {
        Object data = adapter.getData(child);
        return !(data instanceof IDraggable) || ((IDraggable) data).isDraggable();
    }

    private View findChildAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // items' own click listeners get the touches when this layout neither drags nor clicks
        return draggable || onItemClickListener != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (dragView != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            View target = findChildAt(event.getX(), event.getY());
            if (target != null && target != dragView && isDraggable(target)) {
                int to = indexOfChild(target);
                removeViewInLayout(dragView);
                addViewInLayout(dragView, to, dragView.getLayoutParams(), true);
                requestLayout();
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragView = null;
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int avail = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > avail) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, h);
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
                : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int avail = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > avail) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin, top = getPaddingTop() + y + lp.topMargin;
            c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Adds, removes and counts the items, through the adapter. */
    public class DragItemManager {
        @SuppressWarnings("unchecked")
        public View addItem(Object data) {
            View v = LayoutInflater.from(getContext()).inflate(adapter.getItemLayoutId(), DragFlowLayout.this, false);
            LinearLayout.LayoutParams lp = adapter.getItemLayoutParams();
            adapter.onBindData(v, dragState, data);
            if (lp != null) {
                addView(v, lp);
            } else {
                addView(v);
            }
            return v;
        }

        public void removeItem(View v) {
            removeView(v);
        }

        public int getItemCount() {
            return getChildCount();
        }
    }
}

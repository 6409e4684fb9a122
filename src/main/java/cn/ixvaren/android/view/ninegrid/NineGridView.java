/*
 * Lays out adapter-made item views in a grid of square cells. setData brings the child count to
 * the shown count, reusing existing children and adding or removing only at the end, then rewires
 * each child's click to its index. onMeasure sets columnCount and itemSize, and onLayout reuses
 * them to place children row by row, so layout depends on a preceding measure. Items go to the
 * adapter for display only from onLayout, once after new data or after the cell size changes.
 */
package cn.ixvaren.android.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.ixvaren.R;

/**
 * 九宫格：最多 maxSize 个（默认9个）item，由 NineGridViewAdapter 生成、展示和处理点击。
 * <p/>
 * showStyle 为 grid（默认）时按3列排，每格为宽度的三分之一，4个item时排成2x2；
 * 为 fill 时1到3个item排成一行铺满宽度，4个item排成2x2铺满，更多时按3列铺满。
 * 只有一个item时，设置了 singleItemSize 就用它作为边长。item之间间隔 itemGap。
 * item 排好之后（已有宽高）才调用 adapter 的 onDisplayItem。
 */
public class NineGridView<T> extends ViewGroup {

	/* showStyle 的取值 */
	private static final int STYLE_GRID = 0;
	private static final int STYLE_FILL = 1;

	private static final int DEFAULT_MAX_SIZE = 9;

	private int singleItemSize;
	private int itemGap;
	private int maxSize;
	private int showStyle;

	private NineGridViewAdapter<T> adapter;
	private List<T> data;

	private int columnCount;
	private int itemSize;

	/* 数据变化或item大小变化后，需要在下一次布局时展示数据 */
	private boolean needDisplay;
	private int displayedItemSize = -1;

	public NineGridView(Context context) {
		this(context, null);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
		singleItemSize = a.getDimensionPixelSize(R.styleable.NineGridView_singleItemSize, 0);
		// The default gap is 3dp rounded to pixels; for example, 3 × 2.0 density + 0.5 gives 6px.
		itemGap = a.getDimensionPixelSize(R.styleable.NineGridView_itemGap,
				(int) (3 * context.getResources().getDisplayMetrics().density + 0.5f));
		maxSize = a.getInt(R.styleable.NineGridView_maxSize, DEFAULT_MAX_SIZE);
		showStyle = a.getInt(R.styleable.NineGridView_showStyle, STYLE_GRID);
		a.recycle();
	}

	/**
	 * 设置适配器；换了适配器时，原来的item视图都不再使用
	 */
	public void setAdapter(NineGridViewAdapter<T> adapter) {
		// Setting the same adapter again keeps the children. A different adapter drops them all,
		// so setData must be called again to rebuild them.
		if (this.adapter != adapter) {
			this.adapter = adapter;
			removeAllViews();
		}
	}

	/**
	 * 设置数据，需先设置适配器；超过 maxSize 的数据不显示
	 */
	public void setData(List<T> data) {
		this.data = data;
		int count = getShowCount();
		// Surplus children are removed from the end, and missing ones are created by the adapter.
		// For example, going from 5 shown items to 3 removes the last 2 views and keeps the first
		// 3.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < count) {
			addView(adapter.genItemView(getContext()), generateDefaultLayoutParams());
		}
		for (int i = 0; i < count; i++) {
			final int index = i;
			// Listeners are reset on every call. Each one captures its index but reads the list
			// through the field at click time, so it sees the latest data.
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onItemClick(getContext(), v, index, NineGridView.this.data);
				}
			});
		}
		// Makes onLayout call onDisplayItem even when the cell size is unchanged.
		needDisplay = true;
		requestLayout();
		invalidate();
	}

	private int getShowCount() {
		// No adapter or no data shows nothing; otherwise the count is capped. For example, 12
		// items with maxSize 9 show 9.
		if (adapter == null || data == null) {
			return 0;
		}
		return Math.min(data.size(), maxSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		// With no children, only the padding is reported as the size.
		if (count == 0) {
			setMeasuredDimension(resolveSize(paddingH, widthMeasureSpec),
					resolveSize(paddingV, heightMeasureSpec));
			return;
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int available;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// Without a width to fill, cells are a third of the screen.
			int cell = singleItemSize > 0 ? singleItemSize
					: getResources().getDisplayMetrics().widthPixels / 3;
			available = cell * 3 + itemGap * 2;
		} else {
			// The width available for cells is the spec width minus horizontal padding, never
			// below 0.
			available = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - paddingH);
		}

		// A single item uses singleItemSize capped to the available width; otherwise it takes the
		// full width in fill style, or one third of the width as in the grid.
		if (count == 1) {
			columnCount = 1;
			if (singleItemSize > 0) {
				itemSize = Math.min(singleItemSize, available);
			} else if (showStyle == STYLE_FILL) {
				itemSize = available;
			} else {
				itemSize = (available - itemGap * 2) / 3;
			}
		} else {
			// Example with 330px available and a 6px gap: 5 items give 3 columns of (330 - 12) / 3
			// = 106px. 4 items give 2 columns, still 106px in grid style but (330 - 6) / 2 = 162px
			// in fill style.
			columnCount = count == 4 ? 2 : Math.min(3, count);
			if (showStyle == STYLE_FILL) {
				itemSize = (available - itemGap * (columnCount - 1)) / columnCount;
			} else {
				itemSize = (available - itemGap * 2) / 3;
			}
		}
		// A width smaller than the gaps would yield a negative size, so the size is clamped to 0.
		itemSize = Math.max(0, itemSize);
		// Ceiling division; for example, 5 items in 3 columns make 2 rows.
		int rowCount = (count + columnCount - 1) / columnCount;

		int childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}

		int contentWidth = columnCount * itemSize + (columnCount - 1) * itemGap + paddingH;
		// For 5 items of 106px with a 6px gap, the height is 2 × 106 + 6 = 218px plus vertical
		// padding.
		int contentHeight = rowCount * itemSize + (rowCount - 1) * itemGap + paddingV;
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
				resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Cells fill left to right, then top to bottom. Each sits at the padding plus its
			// column or row times (itemSize + itemGap).
			int row = i / columnCount;
			int column = i % columnCount;
			int left = getPaddingLeft() + column * (itemSize + itemGap);
			int top = getPaddingTop() + row * (itemSize + itemGap);
			getChildAt(i).layout(left, top, left + itemSize, top + itemSize);
		}
		// Display runs after new data, or when itemSize differs from the last displayed size (for
		// example, after a width change). Every shown child is then displayed again with the data
		// at its index.
		if (count > 0 && (needDisplay || displayedItemSize != itemSize)) {
			needDisplay = false;
			displayedItemSize = itemSize;
			for (int i = 0; i < count; i++) {
				adapter.onDisplayItem(getContext(), getChildAt(i), data.get(i));
			}
		}
	}
}

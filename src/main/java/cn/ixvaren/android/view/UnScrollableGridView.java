/*
 * Keeps the caller's width spec and replaces only the height spec before GridView measures.
 */
package cn.ixvaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度为全部行的高度，用于放在ScrollView、列表头等可滚动的容器中
 */
public class UnScrollableGridView extends GridView {

	public UnScrollableGridView(Context context) {
		super(context);
	}

	public UnScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec holds makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The height GridView reports is still bounded by that AT_MOST size, which lies far above
		// any real layout height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

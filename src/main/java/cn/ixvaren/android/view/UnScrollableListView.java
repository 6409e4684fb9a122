/*
 * Keeps the caller's width spec and replaces only the height spec before ListView measures.
 */
package cn.ixvaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：高度为全部item的高度，用于放在ScrollView等可滚动的容器中
 */
public class UnScrollableListView extends ListView {

	public UnScrollableListView(Context context) {
		super(context);
	}

	public UnScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnScrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec holds makes ListView measure every item.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The height ListView reports is still bounded by that AT_MOST size, which lies far above
		// any real layout height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

/*
 * Pull-to-refresh wrapper around a plain ScrollView. A pull from the top is allowed only when the
 * ScrollView is scrolled to zero. A pull from the bottom is allowed once its single child's bottom
 * edge is within view.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.ixvaren.R;

/**
 * 可下拉刷新的ScrollView；布局文件中写在它里面的子视图（只能有一个）放在ScrollView中
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// Example: a 1500px child in a 1000px ScrollView is at the end once scrollY ≥ 500. A child
		// shorter than the view gives a negative limit, so the end is always reached.
		return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}

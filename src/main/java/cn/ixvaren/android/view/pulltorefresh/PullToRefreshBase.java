/*
 * Wraps a scrollable child between a header and a footer LoadingLayout, which sit hidden under
 * negative vertical padding and are revealed by scrolling this whole LinearLayout. The touch
 * handlers decide when a drag begins at an edge, and pullEvent turns finger travel into a clamped
 * scroll and a state. setState is the one place that updates the loading layouts, animates the
 * scroll and calls the listener. mPullFromStart is set when a drag or manual refresh begins, and
 * it picks the layout and scroll direction for every later state change. After the listener fires,
 * the control stays refreshing until onRefreshComplete is called.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;

/**
 * 下拉刷新/上拉刷新的基类：包着一个可滚动的视图（RefreshableView），在它滚到顶（或底）时继续拉动，
 * 露出头部（或尾部）的加载视图；拉过加载视图的高度后松手即进入刷新状态并回调 OnRefreshListener2，
 * 刷新结束时调用 onRefreshComplete() 收回。
 * <p/>
 * 布局文件中写在本控件里的子视图都加到 RefreshableView 中。
 * <p/>
 * 属性（PullToRefresh）：ptrMode（disabled / pullFromStart / pullFromEnd / both / manualOnly，
 * 默认 pullFromStart）、ptrScrollingWhileRefreshingEnabled、ptrRefreshableViewBackground、
 * ptrHeaderBackground、ptrHeaderTextColor、ptrHeaderSubTextColor（尾部文字颜色，不设时同头部）、
 * ptrDrawable、ptrDrawableStart / ptrDrawableTop（头部）、ptrDrawableEnd / ptrDrawableBottom（尾部）。
 *
 * @param <T> 可滚动的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/* 手指移动的距离与拉出的距离之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * Length of every animated scroll in smoothScrollTo, whether snapping back to 0 or out to the
	 * loading height.
	 */
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;

	/* 头部、尾部加载视图的高度，dp */
	private static final int LOADING_LAYOUT_HEIGHT_DP = 60;

	/**
	 * 刷新方式，值与 ptrMode 属性的取值对应
	 */
	private enum Mode {
		/**
		 * These integers must match the ptrMode attribute values, because fromValue maps the
		 * attribute through them.
		 */
		DISABLED(0), PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3), MANUAL_REFRESH_ONLY(4);

		private final int value;

		Mode(int value) {
			this.value = value;
		}

		/**
		 * An unknown value falls back to PULL_FROM_START, the same as the attribute default; for
		 * example, 7 gives PULL_FROM_START.
		 */
		static Mode fromValue(int value) {
			for (Mode mode : values()) {
				if (mode.value == value) {
					return mode;
				}
			}
			return PULL_FROM_START;
		}

		/**
		 * DISABLED and MANUAL_REFRESH_ONLY permit neither pull, so isPullToRefreshEnabled is false
		 * for them and touch handling is skipped.
		 */
		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * RESET is the idle state. REFRESHING is entered on release, and MANUAL_REFRESHING from
	 * setRefreshingFromStart; isRefreshing treats both alike.
	 */
	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	/**
	 * 刷新监听：从顶部下拉刷新、从底部上拉刷新
	 */
	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 头部和尾部加载视图共同的设置
	 */
	public interface ILoadingLayout {

		/**
		 * 设置加载视图中的图标（拉动时随拉动距离旋转，刷新时一直旋转）
		 */
		void setLoadingDrawable(Drawable drawable);
	}

	/**
	 * Read once in init. Nothing shown changes it later, so updateUIForMode runs only during
	 * construction.
	 */
	private Mode mMode;
	private State mState = State.RESET;

	/* 当前（或最近一次）刷新是否从顶部拉出 */
	private boolean mPullFromStart = true;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Serves three purposes: the pixel height of both loading layouts, the padding that hides
	 * them, and the pull distance needed to refresh. For example, density 2 gives 60 × 2 + 0.5 →
	 * 120px.
	 */
	private int mLoadingLayoutHeight;

	private boolean mScrollingWhileRefreshingEnabled = false;

	private OnRefreshListener2<T> mOnRefreshListener2;

	private int mTouchSlop;
	/**
	 * Last seen finger position. Before a drag it is the reference for the slop test; after a drag
	 * starts it is the current position that pullEvent reads.
	 */
	private float mLastMotionX, mLastMotionY;
	/**
	 * Y where the drag started; pullEvent measures the pull from here.
	 */
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	/**
	 * At most one scroll animation runs at a time. Any direct scroll or new animation cancels the
	 * previous one.
	 */
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingLayoutHeight = (int) (LOADING_LAYOUT_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

		mMode = Mode.fromValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.value));
		mScrollingWhileRefreshingEnabled = a.getBoolean(
				R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);

		// Called from the superclass constructor, so subclass fields are not yet assigned when
		// createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		Drawable refreshableBackground = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
		if (refreshableBackground != null) {
			mRefreshableView.setBackgroundDrawable(refreshableBackground);
		}

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);

		Drawable headerBackground = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
		if (headerBackground != null) {
			mHeaderLayout.setBackgroundDrawable(headerBackground);
			// The footer gets its own instance from the constant state instead of sharing one
			// Drawable object with the header.
			mFooterLayout.setBackgroundDrawable(headerBackground.getConstantState() != null
					? headerBackground.getConstantState().newDrawable() : headerBackground);
		}
		ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
		if (textColor != null) {
			mHeaderLayout.setTextColor(textColor);
			mFooterLayout.setTextColor(textColor);
		}
		ColorStateList subTextColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
		// Applied after the shared text colour, so the footer uses the sub colour whenever it is
		// set.
		if (subTextColor != null) {
			mFooterLayout.setTextColor(subTextColor);
		}

		Drawable drawable = a.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		if (drawable != null) {
			mHeaderLayout.setLoadingDrawable(drawable);
			mFooterLayout.setLoadingDrawable(drawable.getConstantState() != null
					? drawable.getConstantState().newDrawable() : drawable);
		}
		// Set after ptrDrawable, so it replaces that icon for the header only. ptrDrawableStart is
		// preferred over ptrDrawableTop.
		Drawable startDrawable = getDrawable(a, R.styleable.PullToRefresh_ptrDrawableStart,
				R.styleable.PullToRefresh_ptrDrawableTop);
		if (startDrawable != null) {
			mHeaderLayout.setLoadingDrawable(startDrawable);
		}
		Drawable endDrawable = getDrawable(a, R.styleable.PullToRefresh_ptrDrawableEnd,
				R.styleable.PullToRefresh_ptrDrawableBottom);
		if (endDrawable != null) {
			mFooterLayout.setLoadingDrawable(endDrawable);
		}
		a.recycle();

		// addViewInternal is required because addView is overridden to forward children into the
		// refreshable view. The header goes at index 0 and the footer last.
		addViewInternal(mHeaderLayout, 0, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		// Height 0 with weight 1 gives the refreshable view all height left between the two
		// loading layouts.
		addViewInternal(mRefreshableView, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));
		addViewInternal(mFooterLayout, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));

		// Must run after both layouts exist, since it sets their visibility and the padding based
		// on their height.
		updateUIForMode();
	}

	/**
	 * Returns the drawable at index if the attribute is present, otherwise the one at
	 * fallbackIndex, otherwise null.
	 */
	private static Drawable getDrawable(TypedArray a, int index, int fallbackIndex) {
		if (a.hasValue(index)) {
			return a.getDrawable(index);
		}
		if (a.hasValue(fallbackIndex)) {
			return a.getDrawable(fallbackIndex);
		}
		return null;
	}

	/**
	 * 头部和尾部放在可见区域之外（负的上下内边距），拉动时整个控件滚动把它们露出来
	 */
	private void updateUIForMode() {
		// A manual refresh shows the header as well.
		boolean showHeader = mMode.permitsPullFromStart() || mMode == Mode.MANUAL_REFRESH_ONLY;
		boolean showFooter = mMode.permitsPullFromEnd();
		mHeaderLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(showFooter ? View.VISIBLE : View.GONE);
		// With a height of 120, a top padding of -120 puts the header above the visible area; a
		// scrollY of -120 reveals it, and +120 reveals the footer the same way.
		setPadding(getPaddingLeft(), showHeader ? -mLoadingLayoutHeight : 0,
				getPaddingRight(), showFooter ? -mLoadingLayoutHeight : 0);
	}

	/**
	 * 生成可滚动的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可滚动的视图是否已滚到顶部，此时可以下拉
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可滚动的视图是否已滚到底部，此时可以上拉
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * 刷新时是否可以滚动内容
	 */
	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/**
	 * 同时设置头部和尾部的加载视图
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		// Each call returns a new proxy. The header receives the drawable itself and the footer a
		// separate instance; null is passed to both unchanged.
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeaderLayout.setLoadingDrawable(drawable);
				mFooterLayout.setLoadingDrawable(drawable == null || drawable.getConstantState() == null
						? drawable : drawable.getConstantState().newDrawable());
			}
		};
	}

	/**
	 * 从顶部开始刷新：露出头部、进入刷新状态，并回调 onPullDownToRefresh
	 */
	public void setRefreshingFromStart() {
		// Ignored while a refresh is running. mPullFromStart is set first so setState picks the
		// header, scrolls to minus the layout height and calls onPullDownToRefresh; this also
		// works in MANUAL_REFRESH_ONLY mode, which shows the header.
		if (!isRefreshing()) {
			mPullFromStart = true;
			setState(State.MANUAL_REFRESHING);
		}
	}

	/**
	 * 刷新完成：收回头部/尾部，回到初始状态
	 */
	public void onRefreshComplete() {
		// A no-op unless refreshing, so the call cannot reset an ordinary drag in progress.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	private boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	private boolean isPullToRefreshEnabled() {
		return mMode.permitsPullFromStart() || mMode.permitsPullFromEnd();
	}

	/**
	 * True when any edge the mode allows has been reached.
	 */
	private boolean isReadyForPull() {
		return (mMode.permitsPullFromStart() && isReadyForPullStart())
				|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	/**
	 * mState is assigned before the layouts and listener are touched. The listener is called
	 * synchronously, so a listener that calls onRefreshComplete at once sees isRefreshing true and
	 * resets immediately.
	 */
	private void setState(State state) {
		mState = state;
		LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				layout.pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				layout.releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				layout.refreshing();
				// Negative for the header and positive for the footer, so the layout ends fully in
				// view; for example, -120 or 120.
				smoothScrollTo(mPullFromStart ? -mLoadingLayoutHeight : mLoadingLayoutHeight);
				callRefreshListener();
				break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener2 != null) {
			if (mPullFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * 判断这次移动是否开始拉动（需已滚到顶/底，朝外拉，且纵向移动超过 touch slop）
	 */
	private boolean checkStartDrag(MotionEvent event) {
		float y = event.getY();
		float x = event.getX();
		// The edge checks are repeated on every move, so content that is still scrolling never
		// starts a pull.
		if (!isReadyForPull()) {
			// Not at an edge yet: the pull is counted from where the content reaches it.
			mLastMotionY = y;
			mLastMotionX = x;
			return false;
		}
		// A positive diff means the finger moved down.
		float diff = y - mLastMotionY;
		float absDiff = Math.abs(diff);
		// The move must exceed the slop and be more vertical than horizontal. For example, with a
		// slop of 16, moving 20 down and 5 across starts a drag at the top.
		if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
			// Direction must match the edge: moving down at the top pulls the header, and moving
			// up at the bottom pulls the footer. Moving up at the top returns false, so the child
			// keeps scrolling.
			if (mMode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
				mPullFromStart = true;
			} else if (mMode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
				mPullFromStart = false;
			} else {
				return false;
			}
			// The origin is reset to the current point so the slop distance is not counted, and
			// the pull starts from zero.
			mInitialMotionY = mLastMotionY = y;
			mLastMotionX = x;
			mIsBeingDragged = true;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Modes without pulling leave every event to the child.
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		int action = event.getActionMasked();
		// The end of a gesture clears the drag and is never intercepted.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, every further event is taken from the child.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// DOWN is only recorded, not intercepted, so the child still receives the start of
				// the gesture.
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Intercepting sends the rest of the gesture to onTouchEvent, which swallows it.
				if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
					// The content does not scroll while refreshing.
					return true;
				}
				checkStartDrag(event);
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		// While refreshing without scrolling enabled, every event is consumed so nothing reaches
		// the content.
		if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A DOWN reaching here was not consumed by a child; it is claimed only at an edge
				// so the following moves arrive here.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// The drag has not started yet, so movement keeps being measured; the event is
				// consumed either way.
				if (!mIsBeingDragged) {
					checkStartDrag(event);
					return true;
				}
				// Updated before pullEvent because pullEvent reads mLastMotionY.
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				pullEvent();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Only a pull past the loading height starts a refresh on release.
					if (mState == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING);
					} else if (isRefreshing()) {
						// Pulled again while refreshing: the loading layout stays in view.
						smoothScrollTo(mPullFromStart ? -mLoadingLayoutHeight : mLoadingLayoutHeight);
					} else {
						// A release short of the threshold snaps back to 0 and resets both
						// layouts.
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 按手指移动的距离拉出头部/尾部，并按拉出的距离更新状态
	 */
	private void pullEvent() {
		// Header example: the finger moves 300px down, so (-300) / 2 = -150 and distance 150 > 120
		// gives RELEASE_TO_REFRESH. The min and max with 0 keep a header pull from scrolling
		// toward the footer, and the reverse.
		int newScroll;
		if (mPullFromStart) {
			newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		setHeaderScroll(newScroll);

		// While refreshing with scrolling enabled, a drag still moves the scroll but changes
		// neither the state nor the icon.
		if (newScroll != 0 && !isRefreshing()) {
			int distance = Math.abs(newScroll);
			LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
			layout.onPull(distance / (float) mLoadingLayoutHeight);
			// RELEASE_TO_REFRESH is entered only from PULL_TO_REFRESH. Dropping back to the
			// loading height or less returns to PULL_TO_REFRESH.
			if (mState != State.PULL_TO_REFRESH && distance <= mLoadingLayoutHeight) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && distance > mLoadingLayoutHeight) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void setHeaderScroll(int value) {
		// A finger-driven scroll cancels any animation so it cannot overwrite the position.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		// The scroll is limited to the larger of twice the layout height and half the view height;
		// for example, with 120 and 1000, the limit is ±500.
		int max = Math.max(mLoadingLayoutHeight * 2, Math.round(getHeight() / FRICTION));
		value = Math.max(-max, Math.min(max, value));
		scrollTo(0, value);
	}

	/**
	 * Animates from the current scrollY to the target over 200 ms with deceleration.
	 */
	private void smoothScrollTo(int scrollValue) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		int oldScrollValue = getScrollY();
		// Already at the target: nothing is animated, and any previous animation stays cancelled.
		if (oldScrollValue == scrollValue) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(oldScrollValue, scrollValue);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.setInterpolator(new DecelerateInterpolator());
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animator so it no longer calls scrollTo after the view leaves the window.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 布局文件中的子视图加到可滚动的视图中
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The addView overloads used when inflating layout children end up here, so those children
		// go into the refreshable view and never beside the header and footer.
		T refreshableView = getRefreshableView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	private void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	/**
	 * 头部/尾部的加载视图：一个图标和一行提示文字
	 */
	private static class LoadingLayout extends FrameLayout {

		/**
		 * One 720° spin every 1200 ms, restarting indefinitely while refreshing.
		 */
		private static final int ROTATION_ANIMATION_DURATION = 1200;

		/**
		 * Chooses between the header and the from-bottom label strings.
		 */
		private final boolean isHeader;
		private final ImageView ivIcon;
		private final TextView tvLabel;
		private final Animation rotateAnimation;

		LoadingLayout(Context context, boolean isHeader) {
			super(context);
			this.isHeader = isHeader;
			float density = context.getResources().getDisplayMetrics().density;

			LinearLayout llInner = new LinearLayout(context);
			llInner.setOrientation(LinearLayout.HORIZONTAL);
			llInner.setGravity(Gravity.CENTER);

			ivIcon = new ImageView(context);
			ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivIcon.setImageResource(R.drawable.default_ptr_rotate);
			int iconSize = (int) (24 * density + 0.5f);
			llInner.addView(ivIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

			tvLabel = new TextView(context);
			tvLabel.setTextSize(14);
			LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			labelLp.leftMargin = (int) (10 * density + 0.5f);
			llInner.addView(tvLabel, labelLp);

			addView(llInner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			// Rotates around the icon's centre.
			rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setRepeatMode(Animation.RESTART);

			// Starts with no animation, upright, and showing the pull label.
			reset();
		}

		void setTextColor(ColorStateList color) {
			tvLabel.setTextColor(color);
		}

		void setLoadingDrawable(Drawable drawable) {
			ivIcon.setImageDrawable(drawable);
		}

		/**
		 * @param scale 拉出的距离与加载视图高度之比
		 */
		void onPull(float scale) {
			// Example: a 60px pull with a 120px layout gives 0.5 × 180 = 90°. The angle stops at
			// 360° once the pull reaches twice the height.
			ivIcon.setRotation(Math.min(scale, 2f) * 180f);
		}

		void pullToRefresh() {
			tvLabel.setText(isHeader ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_from_bottom_pull_label);
		}

		void releaseToRefresh() {
			tvLabel.setText(isHeader ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_from_bottom_release_label);
		}

		void refreshing() {
			tvLabel.setText(isHeader ? R.string.pull_to_refresh_refreshing_label
					: R.string.pull_to_refresh_from_bottom_refreshing_label);
			// Clears the angle left by onPull so the spin starts from upright.
			ivIcon.setRotation(0f);
			ivIcon.startAnimation(rotateAnimation);
		}

		void reset() {
			// Stops the spin, straightens the icon and restores the pull label; setState calls
			// this on both layouts.
			ivIcon.clearAnimation();
			ivIcon.setRotation(0f);
			pullToRefresh();
		}
	}
}

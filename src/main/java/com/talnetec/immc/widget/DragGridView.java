/*
 * Grid view that lets the user drag an item to another cell. dispatchTouchEvent records the press
 * point, the item under it and the offsets used to place a floating copy; a caller then invokes
 * startDrag, which hides the item and adds a translucent bitmap of it to the window manager.
 * onTouchEvent moves that copy, swaps cells through onSwapItem and auto-scrolls near the top and
 * bottom quarters. On release the listener gets onDrop and the copy is removed. Adapter items are
 * cast to ZyApp, and drag handling stays off until setDragEnable(true).
 */
package com.talnetec.immc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.ixvaren.android.utils.Compress;

import com.talnetec.immc.App;
import com.talnetec.immc.model.ZyApp;

/**
 * 可拖动的GridView
 */
@SuppressLint("ClickableViewAccessibility")
public class DragGridView extends GridView {
	/**
	 * onChange fires once per cell-to-cell move with the previous and new positions; onDrop fires
	 * once on release with the first and last positions of the drag.
	 */
	public interface OnChanageListener {
		/**
		 * 数据交换的回调函数
		 * 
		 * @param srcPositiion
		 *            要移动的位置
		 * @param dstPosition
		 *            要目标位置
		 */
		public void onChange(int srcPositiion, int dstPosition);

		/**
		 * 拖放结束时的回调函数
		 * 
		 * @param dragStartPosition
		 *            拖拽开始的位置
		 * @param dropPosition
		 *            放置的位置
		 */
		public void onDrop(int dragStartPosition, int dropPosition);
	}

	/**
	 * Gates the log calls in the touch handlers; no setter exists, so logging stays off.
	 */
	private boolean isDebug = false;
	/** 速度 */
	private static final int speed = 400;
	/** 是否可以拖拽或者滑动 */
	private boolean isDrag = false;
	/** 震动器 */
	private Vibrator mVibrator;
	/** 窗体管理器 */
	private WindowManager mWindowManager;
	/** 窗体管理器的的布局参数 */
	private WindowManager.LayoutParams mWindowLayoutParams;
	/** 状态栏高度 */
	private int mStatusHeight;

	/** 按下位置的x，y座标 */
	private int mDownX;
	private int mDownY;

	/** 移动位置的x，y座标 */
	private int moveX;
	/**
	 * Last move point in view coordinates, written by onTouchEvent and read by mScrollRunnable to
	 * pick the scroll direction.
	 */
	private int moveY;

	/** 选中的Item在列表中的位置 */
	private int mDragPosition;

	/** 开始拖拽时Item的位置 */
	private int startDragPosition;

	/** 松手时Item的位置 */
	private int dropPosition;

	/** 选中的Item的位置布局图片 */
	private Bitmap mDragBitmap;

	/** 拖动时选中Item的布局视图 */
	private ImageView mDragImageView;

	/** 点击拖动时选中Item的位置 */
	private int mPoint2ItemTop;
	private int mPoint2ItemLeft;
	/**
	 * Raw-minus-local offsets taken at press time: where this view's origin sits on screen, used
	 * to turn view coordinates into positions for the floating copy.
	 */
	private int mOffset2Top;
	private int mOffset2Left;

	private OnChanageListener onChanageListener;
	private View mStartDragItemView = null;

	/** item的下标范围 */
	private int mDownScrollBorder;
	/**
	 * Set on each press to 1/4 and 3/4 of the view height. For an 800 px grid, moves above y=200
	 * or below y=600 keep the auto-scroll running.
	 */
	private int mUpScrollBorder;

	/**
	 * Created on the thread that constructs the view and used to repost mScrollRunnable there.
	 */
	private Handler mHandler = new Handler();

	/** item在DragGridView中的适配器 */
	private ListAdapter mAdapter;
	
	/**
	 * In edit mode a press on an editable ZyApp is passed on without preparing a drag.
	 */
	private boolean isOnEditMode;
	
	/**
	 * While set, presses are passed on and never prepare a drag.
	 */
	private boolean isOnShowLockedMode;
	
	/**
	 * False by default; while false, both touch overrides defer entirely to GridView.
	 */
	private boolean dragEnable;
	
	
	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * getStatusHeight casts the context to Activity, so this view has to be created with an
	 * Activity context.
	 */
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mStatusHeight = getStatusHeight(context); // 获取状态栏高度

	}
	
	public DragGridView(Context context){
		this(context,null);
	}

	/**
	 * Reposts itself with no delay while the last move point is in the top or bottom quarter, and
	 * cancels pending copies of itself in the middle band. Each run swaps with the cell under the
	 * finger and shifts the dragged cell's offset by 400 px: up when the finger is in the bottom
	 * quarter, down in the top quarter.
	 */
	private Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			int scrollY;
			if (moveY > mUpScrollBorder) {
				scrollY = -speed;
				mHandler.postDelayed(mScrollRunnable, 0);
			} else if (moveY < mDownScrollBorder) {
				scrollY = speed;
				mHandler.postDelayed(mScrollRunnable, 0);
			} else {
				scrollY = 0;
				mHandler.removeCallbacks(mScrollRunnable);
			}
			onSwapItem(moveX, moveY);
			// getChildAt is indexed from the first visible position, so the dragged cell has to be
			// on screen here.
			View view = getChildAt(mDragPosition - getFirstVisiblePosition());
			smoothScrollToPositionFromTop(mDragPosition, view.getTop() + scrollY);
		}
	};

	/**
	 * 设置数据交换监听器
	 * 
	 * @param onChanageListener
	 */
	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	/**
	 * 开始拖动
	 */
	public void startDrag() {
		// Precondition: a press handled by dispatchTouchEvent has set mStartDragItemView and the
		// press offsets, and the copy is placed from those values.
		isDrag = true;
		mVibrator.vibrate(50);// 振动一下
		mStartDragItemView.setVisibility(View.INVISIBLE); // 隐藏该item
		// 根据我们按下的点显示item镜像
		/** 获取这个view的缓存视图 */
		mStartDragItemView.setDrawingCacheEnabled(true);
		/** 根据item的缓存视图，获取这个item的bitmap */
		mDragBitmap = Compress.scale(
				Bitmap.createBitmap(mStartDragItemView.getDrawingCache()), 1.1f);
		/** for the memory has been tha largest , you must release the cache or may OOM */
		mStartDragItemView.destroyDrawingCache();
		createDragImage(mDragBitmap, mDownX, mDownY);
		/** 记录开始拖动的位置和临时拖动的位置 */
		startDragPosition = mDragPosition;
		dropPosition = startDragPosition;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!dragEnable) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isDebug) {
				App.Logger.e("vvvvvvvvv", "dispatchTouchEvent_ACTION_DOWN");
			}
			/** 获得按下的x, y坐标 */
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			/** 获得在列表中的位置 */
			mDragPosition = pointToPosition(mDownX, mDownY);
			if (mDragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			// Null adapter items count as empty cells and never start a drag.
			if (mAdapter.getItem(mDragPosition) == null) {
				return super.dispatchTouchEvent(ev);
			} else {
				if (isOnEditMode) {
					int position = pointToPosition(mDownX, mDownY);
					ZyApp app = (ZyApp) mAdapter.getItem(position);
					if (app.isEditable()) {
						return super.dispatchTouchEvent(ev);
					}
				}
				
				if(isOnShowLockedMode) {
					return super.dispatchTouchEvent(ev);
				}
				
				// Example: a press at local (120, 300) on a cell whose left and top are (100, 250)
				// gives mPoint2ItemLeft 20 and mPoint2ItemTop 50. The copy then keeps that offset
				// from the finger as it moves.
				mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
				mPoint2ItemTop = mDownY - mStartDragItemView.getTop(); // 按下的点到item顶部的距离
				mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
				mOffset2Top = (int) (ev.getRawY() - mDownY);
				mOffset2Left = (int) (ev.getRawX() - mDownX);
				mDownScrollBorder = getHeight() / 4;
				mUpScrollBorder = getHeight() * 3 / 4;
				
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isDebug) {
				App.Logger.e("vvvvvvvvv", "dispatchTouchEvent_ACTION_MOVE");
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (isDebug) {
				App.Logger.e("vvvvvvvvv", "dispatchTouchEvent_ACTION_UP");
			}
			// Auto-scroll is stopped on every release, even when no drag started.
			mHandler.removeCallbacks(mScrollRunnable);
			
			// super.dispatchTouchEvent below reaches onTouchEvent, which clears isDrag, so onDrop
			// has to be sent before that call.
			if (onChanageListener != null && isDrag) {
				if (isDebug) {
					App.Logger.e("vvvvvvvvv", "startDragPosition=" + startDragPosition + " dropPosition=" + dropPosition);
				}
				onChanageListener.onDrop(startDragPosition, dropPosition);
			}
			break;
			
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragEnable) {
			return super.onTouchEvent(ev);
		}

		// While a copy exists, every event is consumed so GridView's own scrolling and clicks do
		// not act.
		if (isDrag && mDragImageView != null) {
			switch (ev.getAction()) {
			// Cancel also ends the drag through onStopDrag, but only the up path in
			// dispatchTouchEvent sends onDrop.
			case MotionEvent.ACTION_CANCEL:
				mHandler.removeCallbacks(mScrollRunnable);
				// fall through
			case MotionEvent.ACTION_UP:
				if (isDebug) {
					App.Logger.e("vvvvvvvvv", "onTouchEvent_ACTION_UP");
				}
				onStopDrag();
				isDrag = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (isDebug) {
					App.Logger.e("vvvvvvvvv", "onTouchEvent_ACTION_MOVE");
				}
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDragItem(moveX, moveY);
				break;
				
			default:
				break;
			}
			return true;
		}

		return super.onTouchEvent(ev);
	}

	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他区域透明
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Window x is the local point minus the press offset inside the cell plus the view's
		// screen origin; y also subtracts the status bar height. Example: downX 120,
		// mPoint2ItemLeft 20 and mOffset2Left 30 give x 130.
		mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top
				- mStatusHeight;
		mWindowLayoutParams.alpha = 0.75f; // 透明度

		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Not focusable and not touchable, so touches keep reaching this grid while the copy
		// floats above it.
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mDragImageView = new ImageView(getContext()); // 创建View
		mDragImageView.setImageBitmap(bitmap); // 将bitmap设置到ImageView里

		// 将mDragImageView添加到窗口中，注意这个窗口不能获得焦点，不能触摸
		mWindowManager.addView(mDragImageView, mWindowLayoutParams);
	}

	// 从界面上面移动这个镜像
	private void removeDragImage() {
		// The null check lets onStopDrag run when no copy exists, and clearing the field ends the
		// drag branch in onTouchEvent.
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	/**
	 * 拖动item，在里面实现了item镜像的位置更新，item的相互交换以及GridView的自行滚动
	 * 
	 * @param x
	 * @param y
	 */
	private void onDragItem(int x, int y) {
		// Uses the same formula as createDragImage, so the copy follows the finger at its original
		// press offset.
		mWindowLayoutParams.x = x - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = y - mPoint2ItemTop + mOffset2Top
				- mStatusHeight;
		mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新镜像的位置
		onSwapItem(x, y);
		// Posted on every move; the runnable stops itself once the finger is back in the middle
		// band.
		mHandler.post(mScrollRunnable);
	}

	/**
	 * 交换item,并且控制item之间的显示与隐藏效果
	 * 
	 * @param moveX
	 * @param moveY
	 */
	private void onSwapItem(int moveX, int moveY) {
		// 获取我们手指移动到的那个item的position
		int tempPosition = pointToPosition(moveX, moveY);
		// Empty cells and locked ZyApp cells are never swap targets, so mDragPosition stays put
		// while the finger is over them.
		if (tempPosition == AdapterView.INVALID_POSITION || (mAdapter.getItem(tempPosition) == null ? true : ((ZyApp) mAdapter.getItem(tempPosition)).isLocked())) {
			return;
		}

		// 假如tempPosition 改变了并且tempPosition不等于-1,则进行交换
		if (tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION) {
			// The target cell is hidden and the previous one shown before onChange. mDragPosition
			// then follows the finger, so later swaps are measured from the new position.
			View moveView = getChildAt(tempPosition - getFirstVisiblePosition());
			moveView.setVisibility(View.INVISIBLE);
			View dragView = getChildAt(mDragPosition - getFirstVisiblePosition());
			dragView.setVisibility(View.VISIBLE);

			if (onChanageListener != null) {
				onChanageListener.onChange(mDragPosition, tempPosition);
			}

			mDragPosition = tempPosition;
			dropPosition = tempPosition;
		}
	}

	/**
	 * 停止拖动，恢复item的显示并移除镜像
	 */
	public void onStopDrag() {
		// Shows the cell at the last swap position, which is the one left hidden by startDrag or
		// onSwapItem.
		View view = getChildAt(mDragPosition - getFirstVisiblePosition());
		view.setVisibility(View.VISIBLE);

		isDrag = false;
		removeDragImage();
	}

	public boolean isDrag() {
		return isDrag;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	private static int getStatusHeight(Context context) {

		// Uses the top of the window's visible frame. When that is 0, it reads the platform's
		// internal status_bar_height dimen by reflection, and still returns 0 if that throws.
		int statusHeight = 0;
		Rect localRect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;
		if (0 == statusHeight) {
			Class<?> localClass;
			try {
				localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusHeight = context.getResources().getDimensionPixelSize(i5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * 设置DragGridView的ListAdapter
	 * 
	 * @param adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Kept because the touch code reads items from mAdapter on each press and move, so
		// adapters must be set through this method.
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	public void setOnEditMode(boolean flag) {
		this.isOnEditMode = flag;
	}

	
	public boolean isOnEditMode() {
		return this.isOnEditMode;
	}

	public boolean isOnShowLockedMode() {
		return isOnShowLockedMode;
	}

	public void setOnShowLockedMode(boolean isOnShowLockedMode) {
		this.isOnShowLockedMode = isOnShowLockedMode;
	}

	public boolean isDragEnable() {
		return dragEnable;
	}

	public void setDragEnable(boolean dragEnable) {
		this.dragEnable = dragEnable;
	}

	public View getStartDragItemView() {
		return mStartDragItemView;
	}
	
}

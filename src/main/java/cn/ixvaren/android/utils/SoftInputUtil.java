/*
 * Keyboard helpers built on InputMethodManager and the window's soft input mode. The two mode
 * setters change only the state bits through setSoftInputState. measureSoftKeyboard infers the
 * keyboard height from the visible window frame.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class SoftInputUtil {

	/**
	 * 收起 view 所在窗口的软键盘
	 */
	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 让 view 获得焦点并弹出软键盘
	 */
	public static void showSoftKeyboard(View view) {
		// showSoftInput acts on the focused view, so the view is made focusable and focused first.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 窗口的软键盘状态设为总是显示（保留窗口原有的 adjust 方式）
	 */
	public static void setSoftInputAlwaysVisiable(Activity act) {
		setSoftInputState(act, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 窗口的软键盘状态设为总是隐藏（保留窗口原有的 adjust 方式）
	 */
	public static void setSoftInputAlwaysHidden(Activity act) {
		setSoftInputState(act, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private static void setSoftInputState(Activity act, int state) {
		int mode = act.getWindow().getAttributes().softInputMode;
		// Clearing the state mask and OR-ing in the new state keeps the adjust bits; for example,
		// adjustResize stays while the state becomes always-visible.
		mode = (mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) | state;
		act.getWindow().setSoftInputMode(mode);
	}

	/**
	 * 测量当前弹出的软键盘高度（像素）：窗口根视图高度减去可见区域底部。差值不足根视图高度四分之一
	 * （只是导航栏等）时视为键盘未弹出，返回 0。
	 */
	public static int measureSoftKeyboard(Activity act) {
		View decorView = act.getWindow().getDecorView();
		Rect r = new Rect();
		decorView.getWindowVisibleDisplayFrame(r);
		int rootHeight = decorView.getRootView().getHeight();
		int heightDiff = rootHeight - r.bottom;
		// Example: a root 1920px high with the visible frame ending at 1200 gives 720 >= 480,
		// which is returned; a frame ending at 1800 gives 120 < 480, which is treated as no
		// keyboard.
		if (heightDiff < rootHeight / 4) {
			return 0;
		}
		return heightDiff;
	}
}

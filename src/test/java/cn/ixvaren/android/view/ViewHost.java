/*
 * Static helpers shared by the view tests: a bare activity to host a view, Robolectric's attribute
 * builder, advancing the main looper clock, vertical drags made of synthetic touches, and
 * collecting visible texts. show sets the view as the content at a fixed size and idles, so layout
 * has run before callers read positions or sizes.
 */
package cn.ixvaren.android.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowLooper;

/** For the view tests: a screen to show a view on, its attributes as a layout gives them, time, touches. */
public final class ViewHost {
	private ViewHost() {
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	public static AttributeSetBuilder attrs() {
		return Robolectric.buildAttributeSet();
	}

	/** Shows the view as the screen's content, w x h pixels, laid out. */
	public static <V extends View> V show(Activity a, V v, int w, int h) {
		a.setContentView(v, new ViewGroup.LayoutParams(w, h));
		idle(100);
		return v;
	}

	/** Lets the main looper's clock run on by ms milliseconds. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** A finger put down at y0 and moved in steps of 10 pixels to y1, then lifted. */
	public static void drag(View v, int y0, int y1) {
		touch(v, MotionEvent.ACTION_DOWN, y0);
		// The loop stops only when y lands exactly on y1, so y1 - y0 must be a multiple of 10. For
		// drag(v, 20, 80) this gives DOWN at 20, MOVE at 20, 30 and so on up to 70, and UP at 80.
		for (int y = y0; y != y1; y += y1 > y0 ? 10 : -10) touch(v, MotionEvent.ACTION_MOVE, y);
		touch(v, MotionEvent.ACTION_UP, y1);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and x is fixed at 50, so only y differs between the
		// events of a drag.
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The texts shown in the view and its children, joined with '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
		// A hidden group hides every descendant's text. Each visible TextView adds its text and a
		// '|', even when the text is empty.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}

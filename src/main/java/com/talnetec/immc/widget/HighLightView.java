/*
 * Dims the view with a translucent black layer and clears a circle over a target view, then
 * reports taps inside that circle's bounding square through OnClickDestViewListener. init reads
 * the target's window position and size, so the target should already be laid out when the
 * two-argument constructor runs. The attribute constructor leaves the circle at zero size. Every
 * touch is consumed.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talnetec.immc.App;

public class HighLightView extends ImageView {
	private static final String TAG = "!!!!!!!!@@@@@@@@@@#####";

	private View destView;
	private int cx;
	private int cy;
	private int radius;

	private boolean downInClickRect;
	private OnClickDestViewListener callBack;

	public HighLightView(Context context, View destView) {
		super(context);
		this.destView = destView;
		init();
	}

	public HighLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
		int W = App.getScreenWidth();
		int H = App.getScreenHeight();
		App.Logger.e(TAG, "屏幕宽高 W=" + W + " H=" + H);

		int[] location = new int[2];
		destView.getLocationInWindow(location);
		int X = location[0];
		int Y = location[1];
		App.Logger.e(TAG, "目标控件坐标 X=" + X + " Y=" + Y);

		// The screen size above is only logged; W and H are reused for the target's size.
		W = destView.getWidth();
		H = destView.getHeight();
		App.Logger.e(TAG, "目标控件宽高 W=" + W + " H=" + H);

		// Radius is half the shorter side and the centre is the target's middle. Example: a 200x80
		// target at (40, 500) gives radius 40 and centre (140, 540).
		radius = W <= H ? W / 2 : H / 2;
		cx = W / 2 + X;
		cy = H / 2 + Y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Black at alpha 100 of 255; the CLEAR paint then erases the circle from that layer.
		canvas.drawARGB(100, 0, 0, 0);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setXfermode(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			PointF down = new PointF(event.getX(), event.getY());
			if (isInClickRect(down)) {
				downInClickRect = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// A tap counts only when both press and release fall inside the area; the flag is
			// reset on every release.
			if (downInClickRect) {
				PointF up = new PointF(event.getX(), event.getY());
				if (isInClickRect(up)) {
					if (callBack != null) {
						callBack.onClick();
					}
				}
				downInClickRect = false;
			}
			break;
		}
		// Returning true for all events keeps touches from reaching views below this one.
		return true;
	}

	private boolean isInClickRect(PointF point) {
		// Tests the square enclosing the circle, so points in its corners, just outside the
		// circle, still count.
		if (point.x >= cx - radius && point.x <= cx + radius
				&& point.y >= cy - radius && point.y <= cy + radius) {
			return true;
		} else {
			return false;
		}
	}

	public void setCallBack(OnClickDestViewListener callBack) {
		this.callBack = callBack;
	}

	public interface OnClickDestViewListener {
		public void onClick();
	}
}

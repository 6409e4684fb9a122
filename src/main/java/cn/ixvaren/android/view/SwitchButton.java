/*
 * Uses a single float, thumbPosition, as the drawn state. setChecked, touch handling and the
 * animator all move it between 0 and 1, and onDraw places both the thumb and the sliding bottom
 * from it. The checked flag itself stays in CompoundButton. A drag only decides that flag on
 * release, by which side of the middle the thumb ends on.
 */
package cn.ixvaren.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CompoundButton;

import cn.ixvaren.R;

/**
 * 开关按钮：点击切换开关，也可以拖动滑块；状态由 isChecked() 得到，变化时回调
 * CompoundButton.OnCheckedChangeListener。
 * <p/>
 * 由 switch_mask（开关的形状）、switch_bottom（底色，滑块左边为开的颜色、右边为关的颜色，随滑块移动）、
 * switch_frame（边框）和滑块 switch_normal / switch_pressed（按下时）画成。
 */
public class SwitchButton extends CompoundButton {

	/**
	 * Time in milliseconds for a full move from 0 to 1; shorter moves get a proportional share.
	 */
	private static final int ANIMATION_DURATION = 200;

	private Drawable bottom;
	private Drawable frame;
	private Drawable mask;
	private Drawable thumbNormal;
	private Drawable thumbPressed;

	/* 默认大小（wrap_content时） */
	private int defaultWidth;
	private int defaultHeight;

	/* 滑块位置：0为关（左边），1为开（右边） */
	private float thumbPosition;

	private ValueAnimator thumbAnimator;

	private Paint contentPaint;

	private int touchSlop;
	private float downX;
	private float downThumbPosition;
	/**
	 * True from the first move past touchSlop until release or cancel; while it is set, setChecked
	 * leaves thumbPosition alone.
	 */
	private boolean dragging;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		bottom = res.getDrawable(R.drawable.switch_bottom);
		frame = res.getDrawable(R.drawable.switch_frame);
		mask = res.getDrawable(R.drawable.switch_mask);
		thumbNormal = res.getDrawable(R.drawable.switch_normal);
		thumbPressed = res.getDrawable(R.drawable.switch_pressed);

		float density = res.getDisplayMetrics().density;
		defaultWidth = (int) (50 * density + 0.5f);
		// The default size is 50x30 dp, for example 100x60 px at density 2; adding 0.5 rounds to
		// the nearest pixel.
		defaultHeight = (int) (30 * density + 0.5f);

		contentPaint = new Paint();
		contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setButtonDrawable(null);
		setClickable(true);
		// Brings the thumb in line with any checked state already applied while the superclass
		// constructor ran.
		thumbPosition = isChecked() ? 1f : 0f;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Also called from CompoundButton's constructor, before this class's fields are set.
		float target = checked ? 1f : 0f;
		// Animates only when the view is laid out and attached; otherwise the thumb jumps straight
		// to the target.
		if (!dragging && getWidth() > 0 && isAttachedToWindow()) {
			animateThumbTo(target);
		} else if (!dragging) {
			if (thumbAnimator != null) {
				thumbAnimator.cancel();
			}
			thumbPosition = target;
			invalidate();
		}
	}

	private void animateThumbTo(float target) {
		if (thumbAnimator != null) {
			thumbAnimator.cancel();
		}
		if (thumbPosition == target) {
			invalidate();
			return;
		}
		thumbAnimator = ValueAnimator.ofFloat(thumbPosition, target);
		// Duration scales with distance: a move from 0.25 to 1 takes 200 * 0.75 = 150 ms.
		thumbAnimator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - thumbPosition)));
		thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				thumbPosition = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		thumbAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
				resolveSize(defaultHeight, heightMeasureSpec));
	}

	/**
	 * 滑块是与开关等高的正方形
	 */
	private int getThumbWidth() {
		// For a 100x60 switch this gives a 60 px thumb, leaving 40 px of travel.
		return Math.min(getHeight(), getWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			return super.onTouchEvent(event);
		}
		// range is the thumb's travel in pixels; a drag of dx pixels changes thumbPosition by dx /
		// range.
		int range = getWidth() - getThumbWidth();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downThumbPosition = thumbPosition;
				dragging = false;
				setPressed(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				// range > 0 avoids dividing by zero when the switch is no wider than it is tall.
				if (!dragging && Math.abs(dx) > touchSlop && range > 0) {
					dragging = true;
					if (thumbAnimator != null) {
						thumbAnimator.cancel();
					}
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					// The result is clamped to 0..1: with range 40, a start at 0 and dx = 20 give
					// 0.5.
					thumbPosition = Math.max(0f, Math.min(1f, downThumbPosition + dx / range));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				setPressed(false);
				if (dragging) {
					// Cleared before setChecked so that call animates the thumb instead of
					// skipping it; at exactly 0.5 the switch turns on.
					dragging = false;
					boolean checked = thumbPosition >= 0.5f;
					if (checked != isChecked()) {
						setChecked(checked);
					} else {
						animateThumbTo(checked ? 1f : 0f);
					}
				} else {
					// Toggles through CompoundButton, which calls the listener.
					performClick();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (dragging) {
					dragging = false;
					// A cancelled drag never changes the state; the thumb returns to the current
					// one.
					animateThumbTo(isChecked() ? 1f : 0f);
				}
				break;
		}
		return true;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws when the pressed state changes, so the pressed thumb is shown.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		int thumbWidth = getThumbWidth();
		int range = width - thumbWidth;

		// A disabled switch is drawn half transparent.
		int layer = canvas.saveLayerAlpha(0, 0, width, height, isEnabled() ? 255 : 128);

		mask.setBounds(0, 0, width, height);
		mask.draw(canvas);

		// The bottom is as wide as the switch plus the thumb's travel; it moves with the thumb and
		// is kept only inside the mask.
		int content = canvas.saveLayer(0, 0, width, height, contentPaint);
		int bottomWidth = width + range;
		// bottomLeft runs from -range at 0 to 0 at 1. With range 40, off shows pixels 40..139 of
		// the 140 px bottom, and on shows pixels 0..99.
		int bottomLeft = Math.round((thumbPosition - 1f) * range);
		bottom.setBounds(bottomLeft, 0, bottomLeft + bottomWidth, height);
		bottom.draw(canvas);
		canvas.restoreToCount(content);

		frame.setBounds(0, 0, width, height);
		// Frame and thumb are drawn after the content layer is restored, so the mask does not clip
		// them.
		frame.draw(canvas);

		Drawable thumb = isPressed() ? thumbPressed : thumbNormal;
		int thumbLeft = Math.round(thumbPosition * range);
		thumb.setBounds(thumbLeft, 0, thumbLeft + thumbWidth, height);
		thumb.draw(canvas);

		canvas.restoreToCount(layer);
	}
}

/*
 * Draws a horizontal progress bar with the percentage text riding on the end of the filled part.
 * setMax and setProgress store values only when they are in range and redraw; onDraw puts the
 * filled bar, a gap, the text, a gap and the unfilled bar across one line at mid height.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 带百分比数字的水平进度条：已完成部分、百分比文字、未完成部分依次画在一行
 */
public class NumberProgressBar extends View {
	private static final int REACHED_COLOR = 0xff3498db;
	private static final int UNREACHED_COLOR = 0xffcccccc;

	/**
	 * setMax accepts only positive values, so onDraw never divides by zero.
	 */
	private int max = 100;
	private int progress;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;
	private final float textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		barHeight = dp(2);
		textOffset = dp(3);
		reachedPaint.setColor(REACHED_COLOR);
		unreachedPaint.setColor(UNREACHED_COLOR);
		textPaint.setColor(REACHED_COLOR);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Values outside 0 to max are ignored and the old progress stays.
		if (progress >= 0 && progress <= max) {
			this.progress = progress;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is the taller of the bar and the text line, plus vertical padding;
		// resolveSize caps it by the parent's spec.
		int wanted = (int) (Math.max(barHeight, textPaint.descent() - textPaint.ascent())
				+ getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division rounds down: progress 37 of max 120 gives 3700 / 120 = 30, shown as
		// "30%".
		String text = progress * 100 / max + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The bar's full length excludes the text and both gaps: with width 300, text 30 and gaps
		// 6, half progress puts reachedEnd at left + 129.
		float reachedEnd = left + (width - textWidth - textOffset * 2) * progress / max;

		// At progress 0 no filled bar is drawn, and the text starts one gap from the left edge.
		if (reachedEnd > left)
			canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
		float textStart = reachedEnd + textOffset;
		// Subtracting half of descent plus ascent centres the text box on centerY.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		// At full progress unreachedStart equals left + width exactly, so no unfilled bar is
		// drawn.
		if (unreachedStart < left + width)
			canvas.drawRect(unreachedStart, centerY - barHeight / 2, left + width, centerY + barHeight / 2,
					unreachedPaint);
	}
}

/*
 * A 3 x 3 grid view that builds a pattern from touch. onTouchEvent feeds touch points through
 * moveTo and detectCell; a hit calls addCell, which also adds any cell skipped in a straight jump.
 * Reaching a cell marks it in drawLookup so it is used only once, and onDraw draws lines between
 * cell centres in pattern order. Listener calls come in this order: start, one cellAdded per added
 * step, then detected on finger up, or cleared on a miss or cancel.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：手指划过的点依次连成图案，抬起时把图案交给 OnPatternListener。
 */
public class LockPatternView extends View {

	/** 图案显示模式：正确、演示、错误（错误时连线变红） */
	public enum DisplayMode {
		/**
		 * Only Wrong changes the drawing, to the error colour; Animate is drawn like Correct.
		 */
		Correct, Animate, Wrong
	}

	/** 九宫格中的一个点 */
	public static class Cell {
		private final int row;
		private final int column;

		/**
		 * All nine cells are created once and shared, so cells returned by of can be compared by
		 * identity.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * row and column must each be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
		 */
		public static synchronized Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * pattern holds cells in the order they were reached; drawLookup[row][column] is true once a
	 * cell is in it.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] drawLookup = new boolean[3][3];
	private OnPatternListener onPatternListener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	/**
	 * True while a finger is drawing a pattern; it controls the loose line from the last cell to
	 * the finger.
	 */
	private boolean patternInProgress = false;
	/**
	 * The latest touch point, where the loose line ends.
	 */
	private float inProgressX = -1, inProgressY = -1;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Round caps and joins make lines that meet at a cell look continuous.
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawLookup[i][j] = false;
			}
		}
		// Clearing also resets the display mode to Correct.
		displayMode = DisplayMode.Correct;
		patternInProgress = false;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	/**
	 * 图案转成字符串：每个点为 row * 3 + column 的一位数字（0-8），按划过的顺序
	 */
	public static String patternToString(List<Cell> pattern) {
		// null gives an empty string.
		if (pattern == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(pattern.size());
		for (Cell cell : pattern) {
			// Cell (1, 2) becomes 5, so top-left, centre, bottom-right becomes "048".
			b.append(cell.getRow() * 3 + cell.getColumn());
		}
		return b.toString();
	}

	/**
	 * 字符串转成图案，与 patternToString 相反
	 */
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		for (int i = 0; i < string.length(); i++) {
			// Each digit is split back: '5' gives 5, row 5 / 3 = 1 and column 5 % 3 = 2.
			int v = string.charAt(i) - '0';
			result.add(Cell.of(v / 3, v % 3));
		}
		return result;
	}

	private float cellWidth() {
		// The width inside the padding is split into three equal columns.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// With width 300 and no padding, each cell is 100 wide and column 1's centre is at x =
		// 150.
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** 命中某个点（点的有效半径为格子较短边的 0.35）时返回该点，否则返回 null */
	private Cell detectCell(float x, float y) {
		// With 100 x 100 cells the hit radius is 35 px around each centre; touches farther out hit
		// nothing.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= radius * radius) {
					// A hit on a cell already in the pattern gives null, so each cell joins the
					// pattern at most once.
					return drawLookup[row][column] ? null : Cell.of(row, column);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		// 跨过中间点时把中间点也加入（如 0 到 2 经过 1）
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// A jump is a move where neither delta is ±1, such as (0,0) to (0,2), (2,0) or (2,2);
			// half the delta gives the cell between, e.g. (0,0) to (0,2) passes (0,1).
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				if (!drawLookup[midRow][midColumn]) {
					drawLookup[midRow][midColumn] = true;
					// The middle cell goes in before the target, and the listener hears only one
					// cellAdded, after both.
					pattern.add(Cell.of(midRow, midColumn));
				}
			}
		}
		drawLookup[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			onPatternListener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled means this view receives no further events of the
		// gesture.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Every new touch starts an empty pattern, dropping any pattern still shown.
			clearPattern();
			Cell cell = detectCell(x, y);
			if (cell != null) {
				patternInProgress = true;
				if (onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
				addCell(cell);
			} else if (onPatternListener != null) {
				// A touch down between cells reports cleared, but a pattern can still start later
				// through moveTo.
				onPatternListener.onPatternCleared();
			}
			inProgressX = x;
			inProgressY = y;
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			// Batched historical points are checked too, so a fast swipe does not skip cells it
			// passed over.
			for (int i = 0; i < event.getHistorySize(); i++) {
				moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			moveTo(x, y);
			inProgressX = x;
			inProgressY = y;
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			// Lifting with an empty pattern reports nothing; a pattern that was drawn stays on
			// screen until the next touch down or clearPattern.
			if (!pattern.isEmpty()) {
				patternInProgress = false;
				if (onPatternListener != null) {
					// The listener gets a copy, which stays intact after later clears.
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_CANCEL: {
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			return true;
		}
		}
		// Other actions, such as extra pointers, are not handled.
		return false;
	}

	private void moveTo(float x, float y) {
		Cell cell = detectCell(x, y);
		if (cell != null) {
			if (!patternInProgress) {
				patternInProgress = true;
				if (onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
			}
			addCell(cell);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int side = Math.min(width, height);
		// With no height limit the view becomes width x width; otherwise it takes the shorter
		// side, so width 600 with height at most 400 gives 400 x 400.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = width;
		}
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? Color.parseColor("#E53935") : Color.parseColor("#2196F3");
		// Dot radius is a tenth of the shorter cell side and the line half that: 100 px cells give
		// 10 px dots and 5 px lines.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.1f;
		pathPaint.setColor(color);
		pathPaint.setStrokeWidth(radius / 2f);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
		}
		// While drawing, a loose line joins the last cell to the finger.
		if (patternInProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), inProgressX, inProgressY, pathPaint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Dots are drawn after the lines so they cover the line ends; visited dots take
				// the mode colour.
				dotPaint.setColor(drawLookup[row][column] ? color : Color.LTGRAY);
				canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
			}
		}
	}
}

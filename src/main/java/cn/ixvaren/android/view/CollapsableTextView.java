/*
 * Shows a block of text with a clickable switch label that toggles between at most maxLines lines
 * and all lines. The constructor builds the two child TextViews and reads their text, sizes,
 * colours, line limit, switch labels and starting mode from XML attributes. After flag is cleared
 * by construction, setText or a click, the next onLayout checks the content's line count. Short
 * text hides the switch; longer text posts LayoutRunnable, which applies the state held in mode
 * and flips mode for the next click.
 */
package cn.ixvaren.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;

/**
 * 可伸缩的 TextView
 * 
 */
public class CollapsableTextView extends LinearLayout implements
		View.OnClickListener {

	public static final int MODE_COLLAPSED = 0;
	public static final int MODE_UNCOLLAPSED = 1;

	private TextView tvContent;
	private TextView tvOperation;
	/**
	 * Overridden by the maxLines attribute when present.
	 */
	private int maxLines = 5;
	public static final int DEFAULT_MAX_LINES = 5;

	private String collapsedText;
	private String uncollapsedText;

	private int defaultMode;
	private int mode = MODE_COLLAPSED;

	/**
	 * Set once onLayout has checked the line count; setText and onClick clear it, so only the next
	 * layout pass re-evaluates and later layouts do not toggle the mode again.
	 */
	private boolean flag = false;

	/**
	 * One runnable instance is reused for every post.
	 */
	private LayoutRunnable runnalble = new LayoutRunnable();

	public CollapsableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tvContent = new TextView(context);
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(tvContent, contentParams);
		tvOperation = new TextView(context);
		tvOperation.setGravity(Gravity.CENTER);
		tvOperation.setPadding(10, 5, 10, 5);
		LayoutParams operationParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(tvOperation, operationParams);
		tvOperation.setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CollapsabeTextView);
		if(a.hasValue(R.styleable.CollapsabeTextView_content_text)){
			tvContent.setText(a.getText(R.styleable.CollapsabeTextView_content_text));
		}
		if(a.hasValue(R.styleable.CollapsabeTextView_content_text_size)){
			// getDimension returns pixels while setTextSize(float) takes sp, so the value is
			// divided by scaledDensity: 34 px at a scaledDensity of 2 becomes 17 sp.
			float size = a.getDimension(R.styleable.CollapsabeTextView_content_text_size, 17);
			float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
			size = size / scaledDensity;
			tvContent.setTextSize(size);
		}
		if(a.hasValue(R.styleable.CollapsabeTextView_content_line_spacing_extra)){
			// Added as extra spacing in pixels with a multiplier of 1, so each line grows by
			// exactly this amount.
			float spacingExtra = a.getDimension(R.styleable.CollapsabeTextView_content_line_spacing_extra, 3);
			tvContent.setLineSpacing(spacingExtra, 1.0f);
		}
		int contentColor = a.getColor(R.styleable.CollapsabeTextView_content_text_color, 0xffffffff);
		tvContent.setTextColor(contentColor);
		
		if (a.hasValue(R.styleable.CollapsabeTextView_maxLines)) {
			maxLines = a.getInteger(R.styleable.CollapsabeTextView_maxLines,
					DEFAULT_MAX_LINES);
		}
		if (a.hasValue(R.styleable.CollapsabeTextView_collapsed_switch_text)) {
			collapsedText = (String) a
					.getText(R.styleable.CollapsabeTextView_collapsed_switch_text);
		} else {
			new IllegalArgumentException(
					"You must specify collapse_switch_text attribute");
		}
		if (a.hasValue(R.styleable.CollapsabeTextView_uncollapsed_switch_text)) {
			uncollapsedText = (String) a
					.getText(R.styleable.CollapsabeTextView_uncollapsed_switch_text);
		} else {
			new IllegalArgumentException(
					"You must specify uncollapsed_switch_text attribute");
		}
		if (a.hasValue(R.styleable.CollapsabeTextView_switch_text_color)) {
			ColorStateList csl = a.getColorStateList(R.styleable.CollapsabeTextView_switch_text_color);
			tvOperation.setTextColor(csl);
		}
		if(a.hasValue(R.styleable.CollapsabeTextView_switch_text_size)){
			// Converted from pixels to sp the same way as the content size.
			float size = a.getDimension(R.styleable.CollapsabeTextView_switch_text_size, 17);
			float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
			size = size / scaledDensity;
			tvOperation.setTextSize(size);
		}
		// 0 matches MODE_COLLAPSED and 1 MODE_UNCOLLAPSED; the value is kept so setText can
		// restore it.
		defaultMode = a.getInt(R.styleable.CollapsabeTextView_default_mode, 0);
		mode = defaultMode;
		a.recycle();
	}

	@Override
	public void onClick(View v) {
		// Clearing flag and requesting layout makes onLayout post LayoutRunnable again, which
		// flips the display; no view changes happen here directly.
		flag = false;
		requestLayout();
	}

	public void setText(String text) {
		tvContent.setText(text);
		flag = false;
		// New text restarts from the configured mode, so an expanded view returns to the default
		// state.
		mode = defaultMode;
		requestLayout();
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!flag) {
			flag = true;
			// Example with maxLines 5: 3 lines hides the switch and keeps the limit; 8 lines posts
			// the runnable.
			int lines = tvContent.getLineCount();
			if (lines <= maxLines) {
				tvOperation.setVisibility(View.GONE);
				tvContent.setMaxLines(maxLines);
			} else {
				// The runnable changes child visibility and max lines after this pass instead of
				// during it; flag is already true, so the layout those changes cause does not post
				// again.
				post(runnalble);
			}
		}
	}

	class LayoutRunnable implements Runnable {
		@Override
		public void run() {
			tvOperation.setVisibility(View.VISIBLE);
			// On entry, mode names the state to show now: COLLAPSED limits the content to maxLines
			// with collapsedText and sets mode to UNCOLLAPSED, so the next click shows all lines
			// with uncollapsedText.
			if (mode == MODE_COLLAPSED) {
				mode = MODE_UNCOLLAPSED;
				tvContent.setMaxLines(maxLines);
				tvOperation.setText(collapsedText);
			} else {
				mode = MODE_COLLAPSED;
				tvContent.setMaxLines(Integer.MAX_VALUE);
				tvOperation.setText(uncollapsedText);
			}
		}
	}
}

/*
 * Placeholder text view. The string and string-resource constructors build a full-width, centred,
 * white 14 sp label with fixed padding that starts GONE. The attribute constructor applies none of
 * this styling.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.App;

/**
 * 当ListView没有相应项内容时显示的空视图,默认使用自动生成的布局方式
 */
public class EmptyView extends TextView {
	public final static int COMMON_TEXT_SIZE = 14;
	/**
	 * Computed once when the class loads, from App.getAppContext(), so that context must be
	 * available before the first use.
	 */
	public final static int COMMON_PADDING = DensityUtil.dip2px(
			App.getAppContext(), 10);

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyView(Context context, String promptInfo) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setPadding(COMMON_PADDING, COMMON_PADDING, COMMON_PADDING, COMMON_PADDING);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(COMMON_TEXT_SIZE);
		setText(promptInfo);
		setVisibility(View.GONE);
	}

	public EmptyView(Context context, int promptInfoId) {
		this(context, context.getString(promptInfoId));
	}
}

/*
 * Builds a white, vertically stacked placeholder with an icon centered above a "no data" message,
 * pushed down by 150 dp of top padding; both constructors run the same setup, so a view built in
 * code and one inflated from XML look alike.
 */
package com.talnetec.immc.ui.newsfeed.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.R;

public class NewsfeedEmptyView extends LinearLayout {

	public NewsfeedEmptyView(Context context) {
		super(context);
		init(context);
	}
	
	public NewsfeedEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(context.getResources().getColor(R.color.white));
		// dip2px turns density-independent units into pixels, so the offset keeps its visual size
		// across screen densities.
		setPadding(0, DensityUtil.dip2px(context, 150), 0, 0);
		
		ImageView icon = new ImageView(context);		
		icon.setImageResource(R.drawable.nf_no_data_icon);
		addView(icon);
		
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.msg_no_data);
		tv.setTextColor(context.getResources().getColor(R.color.c4));
		// The single-argument setTextSize takes scaled pixels, so 16 follows the user's font-size
		// setting.
		tv.setTextSize(16);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, DensityUtil.dip2px(context, 15), 0, 0);
		addView(tv, lp);
	}
}

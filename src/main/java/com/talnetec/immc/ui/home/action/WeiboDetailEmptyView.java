/*
 * Builds a vertical, centred placeholder showing an icon above a prompt text, padded 70dp at top
 * and bottom, for a weibo detail list with nothing to show. It starts GONE, so whoever adds it
 * must make it visible.
 */
package com.talnetec.immc.ui.home.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

@SuppressLint("ResourceAsColor")
public class WeiboDetailEmptyView extends LinearLayout {

	public static final int COMMON_TEXT_SIZE = 14;
	/**
	 * Converted to pixels only once, when the class loads, through the application context, so
	 * App.getAppContext() must already be available by then.
	 */
	public static final int COMMON_PADDING_SIZE = DensityUtil.dip2px(
			App.getAppContext(), 70);

	/**
	 * Constructor used for inflation; it adds no icon or text children.
	 */
	public WeiboDetailEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeiboDetailEmptyView(Context context, String promptString,
			int promptIconId) {
		super(context);

		ImageView image = new ImageView(context);
		image.setImageResource(promptIconId);

		TextView text = new TextView(context);
		text.setText(promptString);
		// setTextSize(float) reads 14 as scaled pixels.
		text.setTextSize(COMMON_TEXT_SIZE);
		text.setTextColor(getResources().getColor(
				R.color.weibo_detail_action_tab_common_color));
		text.setGravity(Gravity.CENTER);


		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		setPadding(0, COMMON_PADDING_SIZE, 0, COMMON_PADDING_SIZE);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The bottom margin, double_common_margin, separates the icon from the text below it.
		imageLp.setMargins(0, 0, 0, context.getResources()
				.getDimensionPixelSize(R.dimen.double_common_margin));
		addView(image, imageLp);
		addView(text);

		setVisibility(View.GONE);
	}

	/**
	 * Resolves the string resource and then delegates to the String constructor.
	 */
	public WeiboDetailEmptyView(Context context, int promptStringId,
			int promptIconId) {
		this(context, context.getString(promptStringId), promptIconId);
	}

}

/*
 * Shows a guide overlay: a full-screen transparent PopupWindow whose content is a HighLightView
 * built around destView, whose callback closes the popup when the user taps the highlighted
 * target. The window is placed at offset 0,0, with destView serving as the parent that supplies
 * the window token.
 */
package com.talnetec.immc.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talnetec.immc.R;
import com.talnetec.immc.widget.HighLightView;

/**
 * 
 * 用户引导操作工具类
 * 
 */
public class ShowUserGuidelinesUtil {
	
	/**
	 * 
	 * 显示引导提示。
	 * 
	 * @param destView 目标。提示将高亮该View的所在位置。
	 * 
	 */
	public static void show(Context context, View destView) {
		//这是一个popupWindow
		final PopupWindow window = new PopupWindow(context);
		
		HighLightView contentView = new HighLightView(context, destView);
		contentView.setCallBack(new HighLightView.OnClickDestViewListener() {
			
			@Override
			public void onClick() {
				//用户点击后，隐藏提示
				window.dismiss();
			}
		});
		
		window.setContentView(contentView);
		//设置背景为透明
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_image));
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.MATCH_PARENT);
		
		//显示引导提示
		window.showAtLocation(destView, Gravity.NO_GRAVITY, 0, 0);
	}
}

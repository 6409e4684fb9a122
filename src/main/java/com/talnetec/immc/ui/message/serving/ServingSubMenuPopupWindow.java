/*
 * Shows the sub-menus of a menu item in a popup and passes the tapped sub-menu to the subclass
 * through onSubMenuClick, after closing the popup. Each call to show builds a new popup and binds
 * subMenus through an ArrayAdapter, so each row's text comes from ServingMenu.toString. The popup
 * is the given width plus 20dp and is centred on the parent item. Below API 24 it drops down under
 * the parent. From API 24 it is placed at a computed absolute position above the parent, and falls
 * back to the drop-down if that throws.
 */
package com.talnetec.immc.ui.message.serving;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.ServingMenu;

import java.util.List;

public abstract class ServingSubMenuPopupWindow {
	private View parentMenuItemView;
	private List<ServingMenu> subMenus;

	/**
	 * Leaves both fields null, so show would fail at parentMenuItemView.getContext() unless a
	 * subclass sets them.
	 */
	public ServingSubMenuPopupWindow() {
	}

	public ServingSubMenuPopupWindow(View parentMenuItemView,
			List<ServingMenu> subMenus) {
		this.parentMenuItemView = parentMenuItemView;
		this.subMenus = subMenus;
	}
	
	public void show(int width) {
		final Context context = parentMenuItemView.getContext();
		final PopupWindow window = new PopupWindow(context);

		View windowView = View.inflate(context,
				R.layout.serving_message_sub_menus_pop, null);

		ListView lvSubMenu = (ListView) windowView
				.findViewById(R.id.lv_serving_sub_menus);
		ArrayAdapter<ServingMenu> adapter = new ArrayAdapter<>(context,
				R.layout.item_serving_message_sub_menu, subMenus);
		lvSubMenu.setAdapter(adapter);

		lvSubMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				window.dismiss();

				ServingMenu subMenu = subMenus.get(position);
				onSubMenuClick(subMenu);
			}
		});

		window.setContentView(windowView);
		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent_image));
		window.setFocusable(true);

		// 菜单窗口显示处理
		window.setWidth(DensityUtil.dip2px(context, 20) + width);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Half the width difference: a 200px popup over a 100px item gives 50, and shifting left
		// by 50 centres the popup on the item.
		int xOff = window.getWidth() / 2 - parentMenuItemView.getWidth() / 2;

		/* 兼容android7.0 */
		if (Build.VERSION.SDK_INT < 24) {
			window.showAsDropDown(parentMenuItemView, - xOff,
					DensityUtil.dip2px(context, 5));
		} else {
			try {
				int[] location = new int[2];
				parentMenuItemView.getLocationInWindow(location);
				// Height is estimated at 36dp per sub-menu because the wrap-content height is not
				// known before showing; 3 sub-menus give 108dp.
				int windowViewHeight = DensityUtil.dip2px(context, 36) * subMenus.size();
				// x is the parent's left edge less 5dp; y is the parent's top, minus its height
				// and the estimated popup height, plus the status bar height.
				window.showAtLocation(parentMenuItemView, Gravity.NO_GRAVITY,
						location[0] - DensityUtil.dip2px(context, 5),
						location[1] - parentMenuItemView.getHeight() - windowViewHeight
						+ DeviceUtil.getStatusBarHeight(context));
			} catch (Exception e) {
				window.showAsDropDown(parentMenuItemView, - xOff,
						DensityUtil.dip2px(context, 5));
			}
		}

	}

	protected abstract void onSubMenuClick(ServingMenu subMenu);
}

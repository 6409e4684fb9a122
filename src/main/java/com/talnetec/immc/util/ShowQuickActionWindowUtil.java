/*
 * Builds and shows popup menus of quick actions anchored under a view, then routes the tapped
 * entry to the matching screen. Each show method inflates a layout, fills its ListView or GridView
 * with a QuickActionAdapter over a QuickItem list read from a string array resource, and shows a
 * focusable PopupWindow with a transparent background. The adapter tags every row with its
 * QuickItem and shares one click listener. That listener compares the item's name against
 * localized strings to pick the target activity, then dismisses the popup the adapter was given.
 * Because dispatch and icons both match on display text, array entries must equal those string
 * resources exactly.
 */
package com.talnetec.immc.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.message.mass_send.MassSendHistoryActivity;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.my.wallet.LockSetupActivity;
import com.talnetec.immc.ui.my.wallet.PayCodeActivity;
import com.talnetec.immc.ui.my.wallet.UnlockActivity;
import com.talnetec.immc.ui.zbar.ZBarScannerFragmentActivity;
import com.talnetec.immc.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示“快捷方式”PopupWindow。
 */
public class ShowQuickActionWindowUtil {

	/**
	 * Shows the general quick-action list as a 150dp-wide dropdown below v, its height wrapping
	 * the rows.
	 */
	public static void showQuickActionWindow(BaseActivity activity, View v) {
		// 创建快捷方式窗口对象
		final PopupWindow quickWindow = new PopupWindow(activity);

		// 创建快捷方式主窗口（为显示出来的PopupWindow部分）
		View windowView = View.inflate(activity, R.layout.quick_window, null);

		// 加载快捷窗口操作项
		ListView lv = (ListView) windowView.findViewById(R.id.lv_quick);
		// The adapter keeps a reference to the popup so that a row click can close it after
		// launching its activity.
		QuickActionAdapter adapter = new QuickActionAdapter(
				QuickItem.genItemList(), activity,
				QuickActionAdapter.STYLE_LIST, quickWindow);

		lv.setAdapter(adapter);

		quickWindow.setContentView(windowView);
		// 设置PopupWindow的高度
		quickWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow的宽度
		quickWindow.setWidth(DensityUtil.dip2px(activity, 150));
		// 设置PopupWindow的背景
		quickWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.transparent_image));
		// Focusable lets the popup take input focus and the back key while it is shown.
		quickWindow.setFocusable(true);

		// 使PopupWindow出现在指定View的左下方
		quickWindow.showAsDropDown(v);
	}

	/**
	 * Same actions laid out as a grid in a full-size, alpha-animated popup; a click that reaches
	 * the root layout rather than a grid cell closes it.
	 */
	public static void showQuickActionWindowGridStyle(BaseActivity activity,
			View v) {
		final PopupWindow quickWindow = new PopupWindow(activity);
		View windowView = View.inflate(activity,
				R.layout.quick_window_grid_style, null);
		windowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quickWindow.dismiss();

			}
		});

		// 设置宫格布局
		GridView gv = (GridView) windowView.findViewById(R.id.gv_quick);
		QuickActionAdapter adapter = new QuickActionAdapter(
				QuickItem.genItemList(), activity,
				QuickActionAdapter.STYLE_GRID, quickWindow);
		gv.setAdapter(adapter);

		quickWindow.setContentView(windowView);
		// Both dimensions are MATCH_PARENT, so the root layout, whose click closes the popup,
		// spans the area around the grid.
		quickWindow.setHeight(LayoutParams.MATCH_PARENT);
		quickWindow.setWidth(LayoutParams.MATCH_PARENT);
		quickWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.transparent_image));
		quickWindow.setAnimationStyle(R.style.quick_window_style_alpha);
		quickWindow.setFocusable(true);
		quickWindow.showAsDropDown(v);
	}

	/**
	 * Same list popup as showQuickActionWindow but over the wallet action array; the literal 1
	 * equals STYLE_LIST, so rows use the list layout.
	 */
	public static void showWalletOptionWindow(BaseActivity activity, View v) {
		// 创建快捷方式窗口对象
		final PopupWindow quickWindow = new PopupWindow(activity);

		// 创建快捷方式主窗口（为显示出来的PopupWindow部分）
		View windowView = View.inflate(activity, R.layout.quick_window, null);

		// 加载快捷窗口操作项
		ListView lv = (ListView) windowView.findViewById(R.id.lv_quick);
		QuickActionAdapter adapter = new QuickActionAdapter(
				QuickItem.genWalletItemList(), activity, 1, quickWindow);

		lv.setAdapter(adapter);

		quickWindow.setContentView(windowView);
		// 设置PopupWindow的高度
		quickWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow的宽度
		quickWindow.setWidth(DensityUtil.dip2px(activity, 150));
		// 设置PopupWindow的背景
		quickWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.transparent_image));
		quickWindow.setFocusable(true);

		// 使PopupWindow出现在指定View的左下方
		quickWindow.showAsDropDown(v);
	}

	/**
	 * Adapter shared by all three popups; the style chosen at construction fixes the row layout
	 * for every row.
	 */
	static class QuickActionAdapter extends BaseAdapter {
		private static final int STYLE_LIST = 1;
		private static final int STYLE_GRID = 2;
		private List<QuickItem> itemList;
		Context context;
		PopupWindow quickWindow;
		/**
		 * Layout inflated for each new row; it stays 0 if the style is neither STYLE_LIST nor
		 * STYLE_GRID.
		 */
		private int itemResId;

		public QuickActionAdapter(List<QuickItem> itemList, Context context,
				int style, PopupWindow quickWindow) {
			this.itemList = itemList;
			this.context = context;
			this.quickWindow = quickWindow;

			switch (style) {
			case STYLE_LIST:
				itemResId = R.layout.item_quick;
				break;

			case STYLE_GRID:
				itemResId = R.layout.item_quick_grid_style;
				break;
			}
		}

		@Override
		public int getCount() {

			return itemList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return itemList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// The position doubles as the id, since the adapter never changes its list.
			return arg0;
		}

		@Override
		public View getView(int arg0, View v, ViewGroup arg2) {
			ViewHolder vh = null;
			// Reuses recycled rows: a new row stores its ViewHolder under a resource-id tag, and a
			// recycled one reads it back instead of calling findViewById again.
			if (v == null) {
				vh = new ViewHolder();
				v = View.inflate(context, itemResId, null);
				vh.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
				vh.tvName = (TextView) v.findViewById(R.id.tv_name);

				v.setTag(R.string.convertview_viewholder_tag, vh);
			} else {
				vh = (ViewHolder) v
						.getTag(R.string.convertview_viewholder_tag);
			}

			QuickItem item = itemList.get(arg0);
			int iconId = item.getIconId();
			// Icon id 0 means no icon, so the image is hidden; for example the modify_gesture_pwd
			// entry matches no branch in getIconId and gets the unset field value 0.
			if (iconId != 0) {
				vh.ivIcon.setVisibility(View.VISIBLE);
				vh.ivIcon.setImageResource(iconId);
			} else {
				vh.ivIcon.setVisibility(View.GONE);
			}
			vh.tvName.setText(item.getName());

			// Re-tagged on every bind so a recycled row always carries the item for its current
			// position when clicked.
			v.setTag(R.string.convertview_clicklistener_tag, item);
			v.setOnClickListener(onQuickItemClickLis);

			return v;
		}

		private class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
		}

		/**
		 * One listener is shared by every row; it reads the QuickItem from the view tag rather
		 * than from a captured position.
		 */
		private OnClickListener onQuickItemClickLis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickItem item = (QuickItem) v
						.getTag(R.string.convertview_clicklistener_tag);

				// A chain of name comparisons against localized strings; a name that matches none
				// launches nothing but still closes the popup.
				String name = item.getName();
				if (name.equals(context
						.getString(R.string.quick_action_scanner))) {
					context.startActivity(new Intent(context,
							ZBarScannerFragmentActivity.class));
				}

				else if (name
						.equals(context.getString(R.string.quick_action_share))) {
					// 设置为默认的社区
					Intent intent = new Intent(context,
							CreateWeiboActivity.class);
					// Share opens the post composer preset to the current user's default
					// organization.
					intent.putExtra("organization_id", App
							.getCurrentUser().getDefaultOrgId());
					context.startActivity(intent);
				}

				else if (name
						.equals(context.getString(R.string.quick_action_send_msg))) {
					// 创建一条消息
					Intent intent = new Intent(context,
							CreateMessageActivity.class);
					intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 57);
					context.startActivity(intent);

				} else if (name
						.equals(context.getString(R.string.quick_action_mass_send))) {
					// 进入群发历史列表界面
					Intent intent = new Intent(context,
							MassSendHistoryActivity.class);
					context.startActivity(intent);
				} else if (name
						.equals(context.getString(R.string.quick_action_pay))) {
					Intent intent;

					// With gesture input on, a missing gesture password leads to setup and a stale
					// or absent timestamp leads to unlock, both passing next_action 2; otherwise
					// the pay code opens directly.
					if (AppLocalCache.isGestureInput()) {
						if (StringUtil.isEmpty(App.getCurrentUser()
								.getGesturePwd())) {// 尚未设置手势密码
							intent = new Intent(context,
									LockSetupActivity.class);
							intent.putExtra("next_action", 2);
						} else {
							long t = AppLocalCache.getGesturePasswordTimeOut();
							long c = System.currentTimeMillis();
							// Unlock is required when the stored timestamp t is 0 or more than 5
							// minutes (300000 ms) old; e.g. t four minutes ago gives c - t =
							// 240000, so PayCodeActivity opens without asking again.
							if (t == 0 || (c - t) > 5 * 60 * 1000) {
								intent = new Intent(context, UnlockActivity.class);
								intent.putExtra("next_action", 2);
							} else {
								intent = new Intent(context, PayCodeActivity.class);
							}
						}
					} else {
						intent = new Intent(context, PayCodeActivity.class);
					}
					context.startActivity(intent);
				}

				else if (name
						.equals(context.getString(R.string.quick_action_question))) {
					// The FAQ opens in the in-app web view, titled with the same label as the menu
					// entry.
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("title",
							context.getString(R.string.quick_action_question));
					intent.putExtra("url", AppConfig.FAQ_URL);
					context.startActivity(intent);
				} else if (name.equals(context
						.getString(R.string.modify_gesture_pwd))) {
					Intent intent = new Intent(context, UnlockActivity.class);
					intent.putExtra("action", 12);
					context.startActivity(intent);
				}

				// Runs after every branch, including no match, so any tap closes the popup.
				quickWindow.dismiss();

			}
		};

	}

	/**
	 * A single menu entry identified only by its display name; the icon is derived from the name
	 * rather than stored.
	 */
	public static class QuickItem {
		private int iconId;
		private String name;

		public QuickItem(String name) {
			this.name = name;
		}

		/**
		 * Looks up the drawable by comparing the name with the app context's strings; names with
		 * no match fall back to the iconId field, which is 0 unless setIconId was called.
		 */
		public int getIconId() {
			Context context = App.getAppContext();

			if (name.equals(context
					.getString(R.string.quick_action_scanner))) {
				return R.drawable.icon_quick_scaner;
			} else if (name.equals(context
					.getString(R.string.quick_action_share))) {
				return R.drawable.icon_quick_share;
			}

			else if (name.equals(context
					.getString(R.string.quick_action_send_msg))) {
				return R.drawable.icon_quick_send_msg;
			}

			else if (name.equals(context
					.getString(R.string.quick_action_mass_send))) {
				return R.drawable.icon_quick_mass_send;
			}

			else if (name.equals(context.getString(R.string.quick_action_pay))) {
				return R.drawable.icon_quick_pay;
			}

			else if (name.equals(context
					.getString(R.string.quick_action_question))) {
				return R.drawable.icon_quick_question;
			}

			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Reads quick_action_array in resource order and drops the pay entry unless
		 * AppConfig.IS_SUPPORT_WALLET is set, so with it off an array holding the pay label once
		 * yields one fewer item.
		 */
		public static List<QuickItem> genItemList() {
			String[] actionArray = App.getAppContext().getResources()
					.getStringArray(R.array.quick_action_array);
			List<QuickItem> itemList = new ArrayList<QuickItem>();
			for (String string : actionArray) {
				// 此处只有当开启钱包相关功能时，才能添加“支付”快捷项
				if ((!string.equals(App.getAppContext().getString(
						R.string.quick_action_pay)))
						|| AppConfig.IS_SUPPORT_WALLET)
					itemList.add(new QuickItem(string));
			}
			return itemList;
		}
		
		
		/**
		 * Wallet entries are taken unfiltered from wallet_quick_action_array.
		 */
		public static List<QuickItem> genWalletItemList() {
			String[] actionArray = App.getAppContext().getResources()
					.getStringArray(R.array.wallet_quick_action_array);
			List<QuickItem> itemList = new ArrayList<QuickItem>();
			for (String string : actionArray) {
				itemList.add(new QuickItem(string));
			}
			return itemList;
		}
		
		
	}
}

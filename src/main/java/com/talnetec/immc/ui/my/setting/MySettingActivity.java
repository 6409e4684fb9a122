/*
 * Builds the settings screen: two notification switches backed by AppLocalCache, a list of entries
 * built from the setting_item_array resource, and a logout button. Each built row carries its
 * SettingItem as the view tag. One shared listener reads that tag and calls onClickItem, so rows
 * need no listener of their own. Logout asks for confirmation first, then posts OnPostLogoutEvent
 * on the default EventBus before closing the screen.
 */
package com.talnetec.immc.ui.my.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.SwitchButton;

import com.talnetec.immc.R;
import com.talnetec.immc.event.OnPostLogoutEvent;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.my.setting.model.SettingItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置列表
 * 
 */
public class MySettingActivity extends BaseHeaderActivity {
	private LinearLayout llItemContainer;
	/**
	 * Relies on each view it is attached to having a SettingItem tag; initItemsView sets the tag
	 * before attaching this listener.
	 */
	private View.OnClickListener onItemClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SettingItem item = (SettingItem) v.getTag();
			item.onClickItem(MySettingActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setHeaderCenterTextRes(R.string.my_set);

		init();
	}

	private void init() {
		llItemContainer = (LinearLayout) findViewById(R.id.ll_item_container);
		SwitchButton swGlobalNotice = (SwitchButton) findViewById(R.id.switch_new_msg_notice);
		// Switch states are loaded from the cache before the listeners are attached, so these
		// initial setChecked calls do not write back.
		swGlobalNotice.setChecked(AppLocalCache.getGlobalMessageIfNotify());

		final SwitchButton swGlobalNoticeSound = (SwitchButton) findViewById(R.id.switch_new_msg_notice_sound);
		swGlobalNoticeSound.setChecked(AppLocalCache
				.getGlobalMessageIfNotifySound());
		// The sound switch can be changed only while the main notification switch is on; the
		// listener below keeps this in step on every toggle.
		swGlobalNoticeSound.setEnabled(swGlobalNotice.isChecked());

		swGlobalNotice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the enabled state of the sound switch changes here; its saved value
						// stays as it was.
						AppLocalCache.saveGlobalMessageIfNotify(isChecked);
						swGlobalNoticeSound.setEnabled(isChecked);
					}
				});

		swGlobalNoticeSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppLocalCache
								.saveGlobalMessageIfNotifySound(isChecked);
					}
				});

		findViewById(R.id.btn_logout).setOnClickListener(this);

		initItemsView();
	}

	private void initItemsView() {
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 48));
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.33F));
		List<String> strList = Arrays.asList(getResources().getStringArray(
				R.array.setting_item_array));
		List<SettingItem> itemList = new ArrayList<SettingItem>();
		for (String str : strList) {
			itemList.add(new SettingItem(str));
		}

		for (SettingItem settingItem : itemList) {
			TextView tvItem = (TextView) View.inflate(this, R.layout.item_setting, null);
			tvItem.setText(settingItem.getName());
			tvItem.setTag(settingItem);
			tvItem.setOnClickListener(onItemClickLis);
			llItemContainer.addView(tvItem, itemLp);

			// A divider follows every row, including the last one.
			View line = View.inflate(this, R.layout.line_setting_item, null);
			llItemContainer.addView(line, lineLp);
		}

		// The last child is the divider after the final row, so removing it leaves lines only
		// between rows; an empty container removes nothing.
		int count = llItemContainer.getChildCount();
		if (count > 0) {
			llItemContainer.removeViewAt(count - 1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 注销
	 * */
	private void logout() {
		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				doLogout();
			}
		}.show(R.string.logout, R.string.confirm_logout);
	}

	/**
	 * Subscribers to OnPostLogoutEvent are notified before this screen finishes.
	 */
	private void doLogout() {
		// 发送退出登录事件
		EventBus.getDefault().post(new OnPostLogoutEvent());
		finish();
	}
}

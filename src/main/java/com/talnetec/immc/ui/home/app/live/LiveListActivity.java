/*
 * Shows live rooms in three stacked lists (all rooms, followed rooms and the user's own), with
 * only one visible at a time, chosen from a popup opened by tapping the header title. init builds
 * a CategoryItem for each list, passes the app id from the launching intent to every list and
 * selects the first one. switchCategory hides the other lists, gives the chosen one an adapter the
 * first time it is shown and reloads it on later selections. A handler message reloads the visible
 * list every 30 seconds and reposts itself until onDestroy removes it. The header's right button
 * starts a single-image pick, and its result, received over the event bus, opens
 * LiveCreateActivity.
 */
package com.talnetec.immc.ui.home.app.live;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseHeaderActivity {
	/**
	 * Id returned when an image pick is started; it is compared with incoming events so that only
	 * the pick this screen began opens the create screen.
	 */
	private long requesterId;
	private LiveVideoListView lvAll, lvFollowing, lvMy;
	/**
	 * The list made visible by the latest switchCategory call; the heartbeat reloads only this
	 * one.
	 */
	private LiveVideoListView lvCurrent;
	private LiveRoomAdapter adapterAll, adapterFollowing, adapterMy;
	private List<BaseModel> listAll, listFollowing, listMy;
	private List<CategoryItem> categoryItemList = new ArrayList<>();
	/**
	 * Message code for the periodic reload; onDestroy removes pending messages by this code to end
	 * the loop.
	 */
	private static final int WHAT_HEARTBEAT = 747473;

	/**
	 * Each heartbeat message reloads the visible list and then schedules the next message, giving
	 * a reload every 30 seconds while the activity lives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lvCurrent != null) {
				lvCurrent.refreshNew();
			}
			heartbeat();
		}

	};

	/**
	 * Ties one category's title, list view, data list and adapter together; isSelected tracks the
	 * current entry so the popup can mark it.
	 */
	private class CategoryItem {

		private int textRes;
		private ZYAdapter adapter;
		private LiveVideoListView listView;
		boolean isSelected;
		private List<BaseModel> listData;

		/**
		 * adapter may be null here; switchCategory fills it in on the first selection.
		 */
		private CategoryItem(int textRes, ZYAdapter adapter,
				LiveVideoListView listView, List<BaseModel> listData) {
			this.textRes = textRes;
			this.adapter = adapter;
			this.listView = listView;
			this.listData = listData;
		}

		public int getTextRes() {
			return textRes;
		}

		public ZYAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(ZYAdapter adapter) {
			this.adapter = adapter;
		}

		public LiveVideoListView getListView() {
			return listView;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public List<BaseModel> getListData() {
			return listData;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_list);

		// The arrow beside the header title marks it as the popup trigger; setBounds is required
		// because setCompoundDrawables draws nothing without bounds.
		Drawable dright = getResources().getDrawable(
				R.drawable.show_category_arrow_selector);
		dright.setBounds(0, 0, dright.getMinimumWidth(),
				dright.getMinimumHeight());
		tvHeaderCenter.setCompoundDrawables(null, null, dright, null);

		tvHeaderCenter.setOnClickListener(this);
		setHeaderCenterTextRes(R.string.live);
		setHeaderRightTextRes(R.string.create);

		// init must run first, because it selects a category and sets lvCurrent, which the
		// heartbeat reloads.
		init();
		heartbeat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every list that already has an adapter, which means every category shown at
		// least once; lists never opened stay unloaded.
		for (CategoryItem item : categoryItemList) {
			if (item.getAdapter() != null) {
				item.getListView().refreshNew();
			}
		}
	}

	private void init() {
		lvAll = (LiveVideoListView) findViewById(R.id.lv_all);
		lvFollowing = (LiveVideoListView) findViewById(R.id.lv_following);
		// These flags decide which rooms each list requests; the all-rooms list keeps both false.
		lvFollowing.setFollowing(true);
		lvMy = (LiveVideoListView) findViewById(R.id.lv_my);
		lvMy.setMy(true);

		listAll = new ArrayList<>();
		listFollowing = new ArrayList<>();
		listMy = new ArrayList<>();

		categoryItemList.add(new CategoryItem(R.string.all_live_video,
				adapterAll, lvAll, listAll));
		categoryItemList.add(new CategoryItem(
				R.string.my_following_live_video, adapterFollowing,
				lvFollowing, listFollowing));
		categoryItemList.add(new CategoryItem(R.string.my_live_video,
				adapterMy, lvMy, listMy));

		// getStringExtra yields null if the extra is absent; the value is forwarded unchanged to
		// every list's requests.
		String appId = getIntent().getStringExtra("app_id");

		lvMy.setAppId(appId);
		lvAll.setAppId(appId);
		lvFollowing.setAppId(appId);
		
		// Selecting index 0 here makes one list visible and sets lvCurrent before the first
		// heartbeat fires.
		switchCategory(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.header_center:
			showCategoryWindow(v);
			break;
		}
	}

	/**
	 * Index of the visible category; it is written only by switchCategory.
	 */
	private int curPosition;

	private void showCategoryWindow(View v) {
		// Entries are rebuilt on each open in categoryItemList order, so a clicked position is the
		// same index switchCategory expects.
		List<ActionItem> itemList = new ArrayList<ActionItem>();
		for (CategoryItem categoryItem : categoryItemList) {
			ActionItem item = new ActionItem(categoryItem.getTextRes());
			item.setSelected(categoryItem.isSelected);
			itemList.add(item);
		}

		new CommonCategoryWindow(this, itemList) {

			@Override
			public void onActionItemClick(int position) {
				// Picking the category already shown does nothing, so it causes no extra reload.
				if (curPosition != position) {
					switchCategory(position);
				}
			}
		}.show(v);
	}

	/**
	 * Example: switchCategory(1) shows the following list, puts its title in the header and hides
	 * the other two lists; if that list was shown before, its stored adapter exists and the list
	 * is reloaded instead.
	 */
	private void switchCategory(int position) {
		for (int i = 0; i < categoryItemList.size(); i++) {
			CategoryItem item = categoryItemList.get(i);
			if (i == position) {
				curPosition = i;
				setHeaderCenterTextRes(item.getTextRes());
				item.setSelected(true);
				item.getListView().setVisibility(View.VISIBLE);
				ZYAdapter adapter = item.getAdapter();
				if (adapter == null) {
					// First selection: the new adapter is stored in the item so that later
					// selections and onResume take the reload path.
					ZYAdapter adapter2 = new LiveRoomAdapter(
							item.getListData(), this);
					item.setAdapter(adapter2);
					item.getListView().setAdapter(adapter2);
				} else {
					item.getListView().refreshNew();
				}
				lvCurrent = item.getListView();
			} else {
				item.getListView().setVisibility(View.GONE);
				item.setSelected(false);
			}
		}
	}

	@Override
	protected void onClickHeaderRight() {
		// The result arrives later as an OnSelectImageSingleEvent; the id is kept to recognise it.
		requesterId = SelectImageUtil.selectImageSingle(this, true);
	}

	public void heartbeat() {
		// Posts one message per call; handleMessage calls this again, which keeps the chain going.
		handler.sendEmptyMessageDelayed(WHAT_HEARTBEAT, 30000);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages ends the reload chain, so no reload runs after the activity is
		// destroyed.
		handler.removeMessages(WHAT_HEARTBEAT);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(OnSelectImageSingleEvent event) {
		// Events from picks started elsewhere carry other ids and are ignored.
		if (requesterId == event.getRequesterId()) {
			final File iconLocalFile = new File(event.getImage().getRealPath());
			Intent i = new Intent(LiveListActivity.this, LiveCreateActivity.class);
			i.putExtra("file", iconLocalFile);
			startActivity(i);
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		// Registration lets the @Subscribe handler above receive selection events.
		return true;
	}
}

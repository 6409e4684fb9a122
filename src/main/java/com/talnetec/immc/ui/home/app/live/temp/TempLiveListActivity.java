/*
 * Shows live videos in three categories (all, followed, and the user's own), each in its own list
 * view, with only one visible at a time. Tapping the header title opens a popup for picking a
 * category. switchCategory shows the chosen list, creates its adapter the first time it is shown,
 * and records it as lvCurrent. A Handler loop refreshes lvCurrent every 30 seconds by scheduling
 * itself again, and onResume refreshes each list that already has an adapter. The header's right
 * button starts image selection, and the matching event opens the create screen with the picked
 * file.
 */
package com.talnetec.immc.ui.home.app.live.temp;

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

public class TempLiveListActivity extends BaseHeaderActivity {

    /**
     * Entry order fixes the position indices used by the popup and switchCategory: 0 all, 1
     * following, 2 my.
     */
    private List<CategoryItem> categoryItemList = new ArrayList<CategoryItem>();
    private int curPosition;
    /**
     * lvCurrent is the visible list that the heartbeat refreshes; it stays null until the first
     * switchCategory.
     */
    private TempLiveVideoListView lvCurrent, lvAll, lvFollowing, lvMy;
    /**
     * These are still null when passed to CategoryItem, so each category's adapter is created on
     * its first display and stored in the item.
     */
    private TempLiveVideoAdapter adapterAll, adapterFollowing, adapterMy;
    private List<BaseModel> listAll, listFollowing, listMy;
    private long requesterId;

    /**
     * Each message refreshes the visible list and calls heartbeat again, so one message queues the
     * next; this forms a repeating loop started in onCreate and stopped in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (lvCurrent != null)
                lvCurrent.refreshNew();
            heartbeat();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_list_temp);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size first.
        Drawable dright = getResources().getDrawable(
                R.drawable.show_category_arrow_selector);
        dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
        tvHeaderCenter.setOnClickListener(this);
        setHeaderCenterTextRes(R.string.live);
        setHeaderRightTextRes(R.string.create);
        init();

        // Starts the refresh loop; the first refresh comes 30 seconds after creation.
        heartbeat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only categories shown at least once have an adapter; lists never shown are skipped.
        for (CategoryItem item : categoryItemList) {
            if (item.adapter != null)
                item.listView.refreshNew();
        }
    }

    private void init() {
        lvAll = (TempLiveVideoListView) findViewById(R.id.lv_all);
        lvFollowing = (TempLiveVideoListView) findViewById(R.id.lv_following);
        // Flags separate the following and own-video lists; lvAll keeps the defaults.
        lvFollowing.setFollowing(true);
        lvMy = (TempLiveVideoListView) findViewById(R.id.lv_my);
        lvMy.setMy(true);

        listAll = new ArrayList<>();
        listFollowing = new ArrayList<>();
        listMy = new ArrayList<>();
        categoryItemList.add(new CategoryItem(R.string.all_live_video, adapterAll,
                lvAll, listAll));
        categoryItemList.add(new CategoryItem(R.string.my_following_live_video,
                adapterFollowing, lvFollowing, listFollowing));
        categoryItemList.add(new CategoryItem(R.string.my_live_video, adapterMy,
                lvMy, listMy));

        // All three lists get the same app id from the intent.
        String appId = getIntent().getStringExtra("app_id");
        lvMy.setAppId(appId);
        lvAll.setAppId(appId);
        lvFollowing.setAppId(appId);
        // Opens on the "all" category, which creates its adapter.
        switchCategory(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.header_center: {
                showCategoryWindow(v);
                break;
            }
            default:
                break;
        }
    }

    private void showCategoryWindow(View v) {
        List<ActionItem> itemList = new ArrayList<ActionItem>();
        for (CategoryItem categoryItem : categoryItemList) {
            // Popup items are built in category order, so a clicked position equals the category
            // index.
            ActionItem item = new ActionItem(categoryItem.getTextRes());
            item.setSelected(categoryItem.isSelected);
            itemList.add(item);
        }

        new CommonCategoryWindow(this, itemList) {
            @Override
            public void onActionItemClick(int position) {
                // Picking the category already shown does nothing.
                if (curPosition != position) {
                    switchCategory(position);
                }
            }
        }.show(v);
    }

    private void switchCategory(int position) {
        // Every other category is hidden and deselected, so exactly one list is visible and marked
        // selected.
        for (int i = 0; i < categoryItemList.size(); i++) {
            CategoryItem item = categoryItemList.get(i);
            if (i == position) {
                curPosition = i;
                setHeaderCenterTextRes(item.getTextRes());
                item.setSelected(true);
                item.getListView().setVisibility(View.VISIBLE);
                ZYAdapter adapter = item.getAdapter();
                // The first display creates the adapter over the item's list, and later displays
                // refresh instead; e.g. switching 0 to 1 to 0 creates category 1's adapter once
                // and refreshes category 0 on return.
                if (adapter == null) {
                    ZYAdapter newAdapter = new TempLiveVideoAdapter(item.getListData(),
                            TempLiveListActivity.this);
                    item.setAdapter(newAdapter);
                    item.getListView().setAdapter(newAdapter);
                } else {
                    item.getListData().size();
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
        // The request id lets the selection event be matched to this request.
        requesterId = SelectImageUtil.selectImageSingle(this, true);
    }

    /**
     * 选好图片后进入创建直播页面
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {
            File iconLocalFile = new File(event.getImage().getRealPath());
            // No live_video_info extra is added, so TempLiveCreateActivity opens in create mode
            // and reads this file from "file".
            Intent i = new Intent(TempLiveListActivity.this, TempLiveCreateActivity.class);
            i.putExtra("file", iconLocalFile);
            startActivity(i);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }


    /**
     * Groups a category's title resource, its lazily created adapter, its list view and its
     * backing list, plus the selected flag copied into the popup items.
     */
    private class CategoryItem {
        int textRes;
        ZYAdapter adapter;
        TempLiveVideoListView listView;
        List<BaseModel> listData;
        boolean isSelected;

        private CategoryItem(int textRes, ZYAdapter adapter,
                             TempLiveVideoListView listView, List<BaseModel> listData) {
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

        public TempLiveVideoListView getListView() {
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


    /**
     * Message code used both when queuing and when removing the heartbeat; handleMessage does not
     * check it.
     */
    private static final int WHAT_HEARTBEAT = 747473;

    /**
     * 每30秒刷新一次当前列表
     */
    public void heartbeat() {
        // 30000 ms is 30 seconds. While only onCreate and handleMessage call this, at most one
        // heartbeat message is pending at a time.
        handler.sendEmptyMessageDelayed(WHAT_HEARTBEAT, 30000);
    }


    @Override
    protected void onDestroy() {
        // Removing the pending message ends the loop, so no refresh runs against views after
        // destruction.
        handler.removeMessages(WHAT_HEARTBEAT);
        super.onDestroy();
    }
}

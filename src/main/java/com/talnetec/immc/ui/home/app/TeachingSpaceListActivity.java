/*
 * Shows live rooms grouped by college in an expandable list, and swaps in a flat list of matches
 * while the search box holds text. The rooms are fetched once in the background. genGroupList and
 * genCurrentLiveRoomList then derive the college names and the rooms under each college from that
 * fetch, and they run again whenever the header's category window switches between all rooms and
 * joined rooms only. Search always filters the full fetched list, whatever the mode. Until the
 * fetch succeeds allLiveRoomList is null, and both search and the category window check for that.
 */
package com.talnetec.immc.ui.home.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.List;

public class TeachingSpaceListActivity extends BaseHeaderActivity implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    // 默认显示“全部”课程
    private boolean isShowAll = true;

    private List<BaseModel> allLiveRoomList;
    private TeachingSpaceAdapter forSearchAdapter;
    private List<BaseModel> forSearchLiveRoomList;
    private ListView forSearchLv;
    /**
     * College names in first-seen order; index i here is the group whose rooms sit at index i of
     * curLiveRoomList.
     */
    private List<String> groupList;
    /**
     * Rooms shown under each group, filtered by isShowAll. The outer list is created once and
     * afterwards cleared and refilled in place, so the adapter built over it keeps seeing the
     * current contents.
     */
    private List<List<BaseModel>> curLiveRoomList;
    private LiveRoomExpandableAdapter adapter;

    private ExpandableListView lv;

    private EditText edtSearch;

    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_space_list);

        allLiveRoomList = null;

        // The extra defaults to true, so without it the page opens showing all rooms.
        isShowAll = getIntent().getBooleanExtra("key_boolean", true);
        appId = getIntent().getStringExtra("app_id");
        setHeaderCenterTextRes(isShowAll ? R.string.all_serving : R.string.my_service);

        // 设置图标
        Drawable dright = getResources().getDrawable(R.drawable.show_category_arrow_selector);  // 获取drawable对象
        // 确定这个图片的显示范围
        dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
        // 设置图标
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
        // Taps on the header title reach onClick, which may open the category window.
        tvHeaderCenter.setOnClickListener(this);

        init();
    }

    private void init() {
        lv = (ExpandableListView) findViewById(R.id.lv);
        lv.setOnGroupCollapseListener(this);
        lv.setOnGroupExpandListener(this);

        forSearchLv = (ListView) findViewById(R.id.mlv_serving);
        edtSearch = (EditText) findViewById(R.id.edt_search);

        forSearchLiveRoomList = new ArrayList<BaseModel>();
        forSearchAdapter = new TeachingSpaceAdapter(forSearchLiveRoomList, this);
        forSearchLv.setAdapter(forSearchAdapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, so emptying the box switches straight back to the
                // grouped list.
                search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        getAllLiveRoom();
    }

    private void search(String key) {
        // A non-empty key hides the grouped list and rebuilds the matches; an empty key only swaps
        // visibility back and leaves the last matches in forSearchLiveRoomList.
        if (!StringUtil.isEmpty(key)) {
            lv.setVisibility(View.GONE);
            forSearchLv.setVisibility(View.VISIBLE);

            forSearchLiveRoomList.clear();
            // The null check makes typing before the fetch finishes give an empty result. Every
            // element is cast to LiveRoom, and matching is left to isMatchingSearchKey.
            for (int i = 0; allLiveRoomList != null && i < allLiveRoomList.size(); i++) {
                BaseModel bm = allLiveRoomList.get(i);
                LiveRoom lr = (LiveRoom) bm;
                if (lr.isMatchingSearchKey(key)) {
                    forSearchLiveRoomList.add(bm);
                }
            }

            forSearchAdapter.notifyDataSetChanged();
        } else {
            lv.setVisibility(View.VISIBLE);
            forSearchLv.setVisibility(View.GONE);
        }
    }

    private void getAllLiveRoom() {
        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return TeachingBiz.getLiveRoomList("");
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                allLiveRoomList = result;

                // Order matters: genCurrentLiveRoomList sizes its buckets from groupList and
                // places rooms by their index in it, so the groups must exist first.
                genGroupList();
                genCurrentLiveRoomList();

                // The adapter is created only here; later mode switches just refresh it.
                adapter = new LiveRoomExpandableAdapter(TeachingSpaceListActivity.this, groupList, curLiveRoomList);
                adapter.setSimpleLoadingView(getSimpleLoadingView());
                lv.setAdapter(adapter);
            }
        }.execute();
    }

    private void genGroupList() {
        groupList = new ArrayList<String>();

        // 生成组列表
        for (int i = 0; i < allLiveRoomList.size(); i++) {
            BaseModel bm = allLiveRoomList.get(i);
            LiveRoom lr = (LiveRoom) bm;
            String groupName = lr.getCollege();
            if (groupList.indexOf(groupName) == -1) {
                groupList.add(groupName);
            }
        }
    }

    private void genCurrentLiveRoomList() {
        // The first call creates one empty bucket per group; later calls empty the existing
        // buckets instead.
        if (curLiveRoomList == null) {
            curLiveRoomList = new ArrayList<List<BaseModel>>();
            for (int i = 0; i < groupList.size(); i++) {
                curLiveRoomList.add(new ArrayList<BaseModel>());
            }
        } else {
            for (List<BaseModel> list : curLiveRoomList) {
                list.clear();
            }
        }

        for (int i = 0; i < allLiveRoomList.size(); i++) {
            BaseModel bm = allLiveRoomList.get(i);
            LiveRoom lr = (LiveRoom) bm;

            // Example: rooms A1, B1 and A2, with only A2 joined, give [[A2], []] in joined-only
            // mode and [[A1, A2], [B1]] in all mode. The index check skips a room whose college is
            // not in groupList.
            if (isShowAll || lr.isJoined()) {
                int index = groupList.indexOf(lr.getCollege());
                if (index != -1) {
                    curLiveRoomList.get(index).add(lr);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_center:
                // Switching mode is offered only while the search box is empty; the search results
                // ignore the mode anyway.
                if (StringUtil.isEmpty(edtSearch.getText().toString())) {
                    showCategoryWindow(v);
                }
                break;
            default:
                break;
        }
    }

    private void showCategoryWindow(View view) {
        // The item order fixes the positions handled below: 0 is all rooms and 1 is joined rooms.
        // The current mode is marked as selected.
        List<ActionItem> itemList = new ArrayList<ActionItem>();
        ActionItem item = new ActionItem(R.string.all_serving);
        item.setSelected(isShowAll);
        itemList.add(item);
        ActionItem item1 = new ActionItem(R.string.my_service);
        item1.setSelected(!isShowAll);
        itemList.add(item1);

        new CommonCategoryWindow(this, itemList) {
            @Override
            public void onActionItemClick(int position) {
                switch (position) {
                    case 0:
                        // Picking the mode that is already active returns early, so nothing is
                        // rebuilt and the title stays the same.
                        if (!isShowAll) {
                            isShowAll = true;
                        } else {
                            return;
                        }
                        break;
                    case 1:
                        if (isShowAll) {
                            isShowAll = false;
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }

                setHeaderCenterTextRes(isShowAll ? R.string.all_serving : R.string.my_service);

                // If the fetch has not finished, only the flag and the title change, and the
                // adapter does not exist yet. The new mode takes effect when onExecuteSucceeded
                // builds the lists.
                if (allLiveRoomList == null) {
                    return;
                }
                genGroupList();
                genCurrentLiveRoomList();

                // Refreshes the existing adapter over the buckets that were refilled in place.
                adapter.notifyDataSetChanged();
            }
        }.show(view);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // 收起键盘
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // 收起键盘
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }
}

/*
 * Lets the user pick members from the followed-user list and returns the picks to the calling
 * screen. retrieveFollowedUsers loads employees from the local cache, or from FriendsBiz when
 * refreshing or when the cache is empty. The result is grouped by category into header and member
 * rows for the ListView. Taps on rows toggle selection, which keeps curSelectedMemberItemList and
 * the chips in llSelectedMembers in step. The side letter bar is rebuilt from the category headers
 * after each load, and touching it jumps the list to a category. Pressing OK finishes with result
 * code 33 and the selected items.
 */
package com.talnetec.immc.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.FollowedUserDao;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.model.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 可选择的关注人列表，点击成员切换选中状态，若当前成员已被选中，再次点击则取消
 */
@SuppressLint("ClickableViewAccessibility")
public class ChooseFollowedUserListActivity extends BaseHeaderActivity {
    /**
     * Only when this is true does a load drop the current user from the list and consider
     * restoring earlier receivers; it starts false.
     */
    private boolean isChooseReceivers = false;
    private boolean isFirstChooseReceivers = false;

    /**
     * Receivers to pre-select on a plain load. A refresh clears it, so they are not restored
     * again.
     */
    private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();

    /**
     * Full grouped list with category headers, rebuilt on each load; the source that search
     * filters from.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
    /**
     * Rows the list shows; row clicks index into it by position. It is refilled in place with
     * clear and addAll, and then notifyDataSetChanged redraws the list.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();

    /**
     * Selected member rows, in the same order as the chips in llSelectedMembers;
     * deleteSelectedMember relies on that order.
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

    /**
     * Category names in the order they appear in curMemberItemList, one per letter-bar slot.
     */
    private List<String> curExistYpList = new ArrayList<String>();

    private List<Employee> allEmps;

    private EditText edtSearch;
    private LinearLayout llSelectedMembers;
    private HorizontalScrollView hsSelectedMembers;
    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    private ListView lvMemberList;


    /**
     * Screen height minus 158dp, used as the letter bar's height when mapping a touch to a slot.
     */
    private float pyActionBarHeight;


    /**
     * pyActionBarHeight divided equally among the category slots.
     */
    private float pyItemHeight;

    private MemberItemForChooseAdapter adapter;

    /**
     * Zero height with weight 1, so every letter view gets an equal share of the bar's height.
     */
    private LinearLayout.LayoutParams pyItemLp;

    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_member);

        setHeaderCenterTextRes(R.string.contact);
        setHeaderRightTextRes(R.string.update);

        edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
        llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
        hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
        lvMemberList = (ListView) findViewById(R.id.lv_member_list);

        // Filters the list on every edit. The letter bar is hidden while a non-blank key is shown,
        // because filtered results carry no category headers.
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().trim().length() > 0) {
                    llPyActionBar.setVisibility(View.GONE);
                } else {
                    llPyActionBar.setVisibility(View.VISIBLE);
                }
                // Before the first load has created the adapter there is nothing to filter, so
                // edits then only toggle the letter bar.
                if (adapter != null) {
                    searchMember(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into curMemberItemList because that list holds the rows
                // shown, headers included.
                MemberItem item = curMemberItemList.get(position);
                // 只能选中成员，不能选定类目
                if (!item.isCategory()) {
                    // 当前已被选中则再次点击后变成未选中
                    if (item.isSelected()) {
                        deleteSelectedMember(item);
                    } else {
                        addSelectedMember(item);
                    }
                }
            }
        });
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        initPyActionBar();

        retrieveFollowedUsers(false);
    }

    @Override
    protected void onClickHeaderRight() {
        // Ignores the update button while a load is showing, so two refresh tasks are not started
        // at once.
        if (!getSimpleLoadingView().isLoading())
            retrieveFollowedUsers(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                Intent i = new Intent();
                // The extra is the whole current selection, which is empty if nothing was picked.
                i.putExtra("members", curSelectedMemberItemList);
                setResult(33, i);
                finish();
                break;


            default:
                break;
        }
    }

    /**
     * 获取联系人列表的条目（带类目）列表
     *
     * @return
     */
    private List<MemberItem> genMemberItemList() {

        List<MemberItem> memberItems = new ArrayList<MemberItem>();

        // 按类目将成员分组

        Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
        // Groups members under getCategoryString; the first employee of a category creates its
        // bucket. Members keep their allEmps order inside a bucket.
        for (Employee emp : allEmps) {
            String key = emp.getCategoryString();
            if (map.containsKey(key)) {
                map.get(key).add(new MemberItem(emp));
            } else {
                map.put(key, new ArrayList<MemberItem>());
                map.get(key).add(new MemberItem(emp));
            }
        }

        Object[] objects = map.keySet().toArray();
        ArrayList<String> categorys = new ArrayList<String>();
        for (Object string : objects) {
            categorys.add((String) string);
        }
        // Sorts categories by natural String order. For example, employees e1 in "B", e2 in "A"
        // and e3 in "B" yield rows A, e2, B, e1, e3.
        Collections.sort(categorys);

        for (String categoryName : categorys) {
            MemberItem categoryItem = new MemberItem(categoryName);
            memberItems.add(categoryItem);
            memberItems.addAll(map.get(categoryName));
        }

        return memberItems;
    }

    /**
     * 将自己从人列表中删除
     */
    private void removeMyselfFromAllEmpList() {
        Iterator<Employee> itor = allEmps.iterator();
        while (itor.hasNext()) {
            Employee emp = itor.next();
            // Drops every employee whose id equals the logged-in user's id, so the user cannot
            // pick themselves.
            if (emp.getId() == App.getCurrentUser().getId()) {
                itor.remove();
            }
        }
    }

    // 将选定成员列表内容显示到选定列表水平滚动视图中
    private void setSelectedMembersView() {
        // Builds one chip for each already selected item. Chips are inserted before the last
        // child, so that child stays at the end of the row.
        for (MemberItem memberItem : curSelectedMemberItemList) {
            View view = View.inflate(this, R.layout.item_selected_member, null);
            ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);

            tvName.setText(memberItem.getEmployee().getName());
            view.setTag(memberItem);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike deleteSelectedMember, this removes the clicked view itself rather
                    // than looking it up by index.
                    MemberItem item = (MemberItem) v.getTag();

                    llSelectedMembers.removeView(v);
                    item.setSelected(false);
                    curSelectedMemberItemList.remove(item);
                    adapter.notifyDataSetChanged();
                }
            });
            // 添加视图
            llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
        }

        // Aims past the row's current width by 50dp per selected member so the view scrolls toward
        // the newest chip. For example, at width 600 and density 2, three members give 600 + 3*100
        // = 900.
        int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50) * curSelectedMemberItemList.size();
        hsSelectedMembers.smoothScrollTo(x, 0);
    }

    /**
     * 点击成员，选中被点击列表项，并将其加入选定列表显示到选定列表水平滚动视图中
     *
     * @param memberItem
     */
    private void addSelectedMember(MemberItem memberItem) {

        // Marks the row first, so the adapter draws it as selected on the refresh that follows.
        memberItem.setSelected(true);

        //刷新列表视图
        adapter.notifyDataSetChanged();

        //维护当前选定列表
        curSelectedMemberItemList.add(memberItem);

        View view = View.inflate(this, R.layout.item_selected_member, null);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);

        tvName.setText(memberItem.getEmployee().getName());
        view.setTag(memberItem);
        // Inserting at childCount-1 places the chip after the existing chips and before the
        // trailing child, so chip index equals list index.
        llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);

        //滚动到末尾
        int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
        hsSelectedMembers.smoothScrollTo(x, 0);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberItem item = (MemberItem) v.getTag();
                deleteSelectedMember(item);
            }
        });
    }

    // 清除已选定列表使用的视图
    private void clearSelectedMemberView() {
        // A single child means no chips are present. Otherwise it removes index 0 childCount-1
        // times, e.g. three times for four children, which leaves only the trailing child.
        if (llSelectedMembers.getChildCount() != 1) {
            int count = llSelectedMembers.getChildCount();
            // 保留最后一个子视图，其余全部删除
            for (int i = 1; i < count; i++) {
                llSelectedMembers.removeViewAt(0);
            }
        }
    }

    /**
     * 删除已选定列表中指定的联系人
     *
     * @param memberItem
     */
    private void deleteSelectedMember(MemberItem memberItem) {
        // The index must be taken before removal, since it is also the chip's position in
        // llSelectedMembers.
        int index = curSelectedMemberItemList.indexOf(memberItem);

        curSelectedMemberItemList.remove(memberItem);
        llSelectedMembers.removeViewAt(index);
        memberItem.setSelected(false);

        adapter.notifyDataSetChanged();
    }

    private void searchMember(String key) {
        // A blank key restores the full grouped list, headers included.
        if (key.trim().equals("")) {

            curMemberItemList.clear();

            curMemberItemList.addAll(allMemberItemList);
            adapter.notifyDataSetChanged();
            return;
        }

        List<MemberItem> list = new ArrayList<MemberItem>();
        for (MemberItem item : allMemberItemList) {

            // Headers are skipped, so a filtered result is a flat list of matching members only.
            if (!item.isCategory()) {
                if (item.getEmployee().isMatched(key)) {
                    list.add(item);
                }
            }
        }

        curMemberItemList.clear();
        curMemberItemList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void initAllMembersStatusByAddedReceivers() {
        // For each earlier receiver, the first equal row in allMemberItemList is marked selected
        // and added to the selection; the break stops at that first match.
        for (int i = 0; i < addedReceivers.size(); i++) {
            MemberItem addedReceiver = addedReceivers.get(i);
            // 默认选中已添加的接收人
            for (int j = 0; j < allMemberItemList.size(); j++) {
                MemberItem memberItem = allMemberItemList.get(j);

                if (memberItem.equals(addedReceiver)) {
                    memberItem.setSelected(true);
                    curSelectedMemberItemList.add(memberItem);
                    break;
                }

            }
        }
    }

    /**
     * 获取关注人信息
     */
    private void retrieveFollowedUsers(final boolean forUpdate) {
        // The task is kept in a field so onDestroy can cancel it.
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(getSimpleLoadingView()) {

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
                int userId = App.getCurrentUser().getId();

                FollowedUserDao followedUserDao = FollowedUserDao.getInstance();

                // Stays null when the cache was used without fetching; onExecuteSucceeded does not
                // read it.
                List<OrgStructNode> result = null;
                // An explicit update always fetches from the server and rewrites the cache before
                // reading it back.
                if (forUpdate) {
                    //更新关注人数据缓存
                    result = FriendsBiz.retrieveFollowedUsers(userId, true);
                    followedUserDao.updateFollowedUserCache(result);
                }

                // The list is always read from the cache, so the displayed data is whatever the
                // cache holds after any fetch.
                allEmps = followedUserDao.getEmployeeList();

                //本地没有数据的时候强制更新
                if (allEmps.size() == 0 && !forUpdate) {
                    result = FriendsBiz.retrieveFollowedUsers(userId, true);
                    followedUserDao.updateFollowedUserCache(result);
                    allEmps = followedUserDao.getEmployeeList();

                }

                return result;
            }//doExecute

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {

                // Runs before genMemberItemList so that the current user never gets a row.
                if (isChooseReceivers) {
                    // 将自己从成员列表中删除
                    removeMyselfFromAllEmpList();
                }


                // Restores earlier receivers only on a plain load while choosing receivers, and
                // not on the first choice.
                if (isChooseReceivers && !isFirstChooseReceivers && !forUpdate) {
                    // 修改接收人时，默认选中已添加的接收人
                    initAllMembersStatusByAddedReceivers();
                    setSelectedMembersView();
                }
                allMemberItemList.clear();
                allMemberItemList.addAll(genMemberItemList());

                curMemberItemList.clear();
                curMemberItemList.addAll(allMemberItemList);

                // The first successful load creates the adapter; later loads only tell it that
                // curMemberItemList changed.
                if (adapter == null) {
                    adapter = new MemberItemForChooseAdapter(
                            curMemberItemList, ChooseFollowedUserListActivity.this);
                    lvMemberList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // After an update the rows are new MemberItem objects, so the old selection, its
                // chips and the pending receivers are all dropped.
                if (forUpdate) {
                    clearSelectedMemberView();
                    curSelectedMemberItemList.clear();
                    addedReceivers.clear();
                }

                // Must follow the refill of curMemberItemList, since the letter bar reads its
                // headers from that list.
                updatePyActionModule();

            }

        };
        updateContactsTask.execute();
    }

    private void initPyActionBar() {
        llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
        tvPyName = (TextView) findViewById(R.id.tv_py_name);
        //设置参数
        pyItemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;

        //获取屏幕高度
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        //设置pyActionBarHeight
        pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);

        llPyActionBar.setVisibility(View.VISIBLE);

        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true for every event so the bar receives the whole gesture. Down and
                // move jump to the touched letter and show its overlay; up and any other action,
                // such as cancel, hide it.
                switch (event.getAction()) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        updateView(event.getY());

                        tvPyName.setVisibility(View.VISIBLE);
                        llPyActionBar.setBackgroundResource
                                (R.drawable.py_action_bar_bg);
                        break;
                    //抬起
                    case MotionEvent.ACTION_UP:

                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;
                    //移动
                    case MotionEvent.ACTION_MOVE:
                        updateView(event.getY());
                        break;
                    //其他情况
                    default:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;
                }
                return true;
            }
        });


    }

    //更新拼音action模块各个子模块
    private void updatePyActionModule() {
        // Order matters: the list of names must be rebuilt before the views and the slot height
        // that are derived from it.
        updateCurExistPyList();
        updatePyActionBarView();
        updatepyItemHeight();
    }

    /**
     * 根据当前列表中的类目更新curExistYpList
     */
    private void updateCurExistPyList() {
        curExistYpList.clear();
        for (MemberItem item : curMemberItemList) {
            if (item.isCategory()) {
                curExistYpList.add(item.getCategoryName());
            }
        }
    }


    //更新pyItemHeight
    private void updatepyItemHeight() {
        // With zero categories the float division yields Infinity. A touch then maps to index 0,
        // which is past the empty list, so nothing happens. For example, a 1446px bar with six
        // categories gives 241px per slot.
        pyItemHeight = pyActionBarHeight / (float) curExistYpList.size();
    }

    //根据curExistYpList重建拼音栏的条目视图
    private void updatePyActionBarView() {
        // Views are recreated from scratch so the bar matches the latest categories.
        llPyActionBar.removeAllViews();
        for (String py : curExistYpList) {
            TextView tv = new TextView(this);
            tv.setText(py);
            tv.setTextSize(12);
            tv.setTextColor(0xff88919d);
            tv.setPadding(7, 0, 7, 0);
            tv.setGravity(Gravity.CENTER);
            llPyActionBar.addView(tv, pyItemLp);
        }
    }

    //更新view
    private void updateView(float yPos) {
        String name = "";
        // Truncating picks the slot that contains the touch, so with pyItemHeight 40 a touch
        // at y=60 gives 60/40=1.5, which is index 1. A y beyond the last slot gives an index
        // past the list, so name stays empty and nothing scrolls.
        int i = (int) (yPos / pyItemHeight);
        // A touch above the bar gives a negative y; clamping it selects the first category.
        if (i < 0) {
            i = 0;
        }
        if (i < curExistYpList.size()) {
            name = curExistYpList.get(i);
        }
        // The overlay keeps its last letter when the touch lands past the last slot.
        if (!name.equals("")) {
            tvPyName.setText(name);
        }

        int selection = -1;

        // Finds the header row with that name; category names come from map keys, so at most one
        // header matches.
        for (int index = 0; index < curMemberItemList.size(); index++) {
            MemberItem item = curMemberItemList.get(index);
            if (item.isCategory() && item.getCategoryName().equals(name)) {
                selection = index;
            }

        }
        if (selection != -1) {
            // Scrolls the list so the chosen category header is at the top.
            lvMemberList.setSelection(selection);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with the slide given by these two animation
        // resources.
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateContactsTask != null) {
            // Cancels with interruption allowed, so a load still running cannot update views after
            // the activity is destroyed.
            updateContactsTask.cancel(true);
        }
    }

}

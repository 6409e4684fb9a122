/*
 * Lets the user pick colleagues from the current organisation's contacts and returns the picks to
 * the caller. retrieveContacts loads employees from the ContactDao cache, asking WeiboBiz when the
 * cache is empty or when the header's update button forces a refresh. It then drops the current
 * user and groups the rest under sorted category header rows. The list shows curMemberItemList, a
 * filtered view of allMemberItemList, and a horizontal strip shows one chip per entry of
 * curSelectedMemberItemList. A side bar built from the category names jumps the list to a section
 * on touch, and OK returns the picks with result code 33.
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
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.ContactDao;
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
 * Selection is held in two places that must stay in step: the selected flag on each MemberItem,
 * which the adapter draws, and curSelectedMemberItemList, whose order matches the chips in
 * llSelectedMembers.
 */
public class ChooseMembersListActivity extends BaseHeaderActivity {

    /**
     * Items to show as already chosen on the first load; they are matched by equals against the
     * loaded items and cleared after a forced refresh.
     */
    private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();

    /**
     * Every row built from allEmps, category headers included, in sorted order; searches filter
     * from it and restore to it.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();

    /**
     * Kept so onDestroy can cancel a load that is still in flight.
     */
    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    private MemberItemForChooseAdapter adapter;

    // 所有员工的数据
    private List<Employee> allEmps;

    /**
     * The list the adapter was built with; it is cleared and refilled in place, never reassigned,
     * because the adapter keeps this same object and a replacement list would not be shown.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
    private ListView lvMemberList;

    private HorizontalScrollView hsSelectedMembers;

    /**
     * Holds one chip per selected member in selection order, followed by one fixed trailing child;
     * chips go in before that child, so a chip's index equals its member's index in
     * curSelectedMemberItemList.
     */
    private LinearLayout llSelectedMembers;

    private EditText edtSearch;

    /**
     * Shared layout for every letter in the side bar: zero height with weight 1, so all letters
     * split the bar height evenly.
     */
    private LinearLayout.LayoutParams pyItemLp;

    /**
     * The picks returned by the OK button, in the order they were made.
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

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

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 钥匙的修改的时候，更新数据集和视图
                if (s.toString().trim().length() > 0) {
                    // A non-blank search hides the side bar, because filtered results carry no
                    // category header rows for it to jump to.
                    llPyActionBar.setVisibility(View.GONE);
                } else {
                    llPyActionBar.setVisibility(View.VISIBLE);
                }
                searchMember(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to curMemberItemList because that is the list the adapter
                // draws, whether it is filtered or full.
                MemberItem memberItem = curMemberItemList.get(position);

                // Taps on category header rows are ignored.
                if (!memberItem.isCategory()) {

                    if (memberItem.isSelected()) {
                        // 取消选择
                        deleteSelectedMember(memberItem);
                    } else {
                        // 选择
                        addSelectedMember(memberItem);
                    }
                }
            }
        });

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        initPyActionBar();
        // Passing false reads the local cache first and only goes to the server when the cache is
        // empty.
        retrieveContacts(false);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // 点击确定，返回结果
                Intent i = new Intent();
                // The extra carries the chosen MemberItem objects in selection order, and 33 is
                // the result code the caller receives.
                i.putExtra("members", curSelectedMemberItemList);
                setResult(33, i);
                finish();
                break;
        }
    }


    // 点击更新按钮
    @Override
    protected void onClickHeaderRight() {
        // Ignoring taps while a load runs stops a second task from replacing updateContactsTask
        // and both writing to the shared lists.
        if (!getSimpleLoadingView().isLoading())
            retrieveContacts(true);
    }


    /**
     * 将Emp集合转换为MemberItem（带分类标题）集合
     *
     * @return MemberItem集合
     */
    private List<MemberItem> genMemberItemList() {
        // Groups employees by category string, then emits each category in sorted order as a
        // header row followed by its employees in their original order. For example, categories B,
        // A, B for e1, e2, e3 give A, e2, B, e1, e3. An empty allEmps gives an empty list.
        List<MemberItem> memberItems = new ArrayList<MemberItem>();

        Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();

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
        for (Object o : objects) {
            categorys.add((String) o);
        }
        // Sorting the keys makes the output order independent of HashMap iteration order; String
        // ordering compares UTF-16 code units, so upper case sorts before lower case.
        Collections.sort(categorys);
        for (String categoryName : categorys) {
            MemberItem categoryItem = new MemberItem(categoryName);
            memberItems.add(categoryItem);
            memberItems.addAll(map.get(categoryName));
        }
        return memberItems;
    }

    /**
     * 去掉当前登录的用户
     */
    private void removeMyselfFromAllEmpList() {
        // Removing through the iterator avoids ConcurrentModificationException, and every entry
        // with the current user's id is dropped, duplicates included.
        Iterator<Employee> itor = allEmps.iterator();

        while (itor.hasNext()) {
            Employee emp = itor.next();

            if (emp.getId() == App.getCurrentUser().getId()) {
                itor.remove();
            }
        }
    }

    /**
     * 根据初始传入的添加的成员，显示出对应的选中状态的View
     */
    private void setSelectedMembersView() {

        // Builds a chip for each item already in curSelectedMemberItemList; on a normal load this
        // runs right after initAllMembersStatusByAddedReceivers.
        for (final MemberItem memberItem : curSelectedMemberItemList) {
            View view = View.inflate(this, R.layout.item_selected_member, null);
            ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(),
                    R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
            tvName.setText(memberItem.getEmployee().getName());
            view.setTag(memberItem);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the item the chip was built for, so the exact chip view is
                    // removed rather than one looked up by index.
                    MemberItem selectedMemberItem = (MemberItem) v.getTag();
                    llSelectedMembers.removeView(v);
                    selectedMemberItem.setSelected(false);
                    curSelectedMemberItemList.remove(selectedMemberItem);
                    adapter.notifyDataSetChanged();
                }
            });
            llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
        }
        // The target is the strip width plus 50dp per chip, which lies past the end;
        // HorizontalScrollView clamps it, so the strip ends at its right edge with the newest
        // chips.
        int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50)
                * curSelectedMemberItemList.size();
        hsSelectedMembers.smoothScrollTo(x, 0);
    }

    /**
     * 添加已选择的成员
     *
     * @param memberItem
     */
    private void addSelectedMember(MemberItem memberItem) {

        // The flag is set before notifying so the row redraws as selected.
        memberItem.setSelected(true);

        adapter.notifyDataSetChanged();

        // 将其加入已选择的成员队列
        curSelectedMemberItemList.add(memberItem);

        // 显示出已选择的成员
        View view = View.inflate(this, R.layout.item_selected_member, null);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(),
                R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
        tvName.setText(memberItem.getEmployee().getName());
        view.setTag(memberItem);
        // Inserting at getChildCount() - 1 keeps the fixed trailing child last and appends the
        // chip in the same order as curSelectedMemberItemList.
        llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
        // Width plus 50dp overshoots the end, so the clamped scroll lands on the right edge where
        // the new chip is.
        int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
        hsSelectedMembers.smoothScrollTo(x, 0);

        // 为已选择的view设置onClick事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedMember((MemberItem) v.getTag());
            }
        });

    }

    /**
     * 清空线性布局中的成员view
     */
    private void clearSelectedMemberView() {
        // One child means only the fixed trailing view is left. Otherwise count - 1 removals at
        // index 0 remove every chip; for example, 4 children give 3 removals, leaving only the
        // trailing view.
        if (llSelectedMembers.getChildCount() != 1) {
            int count = llSelectedMembers.getChildCount();

            for (int i = 1; i < count; i++) {
                llSelectedMembers.removeViewAt(0);
            }
        }
    }

    /**
     * 删除已选择的成员
     *
     * @param memberItem
     */
    private void deleteSelectedMember(MemberItem memberItem) {
        // 找到此成员的索引
        int index = curSelectedMemberItemList.indexOf(memberItem);
        // 从集合移除此成员
        curSelectedMemberItemList.remove(memberItem);
        // 显示出移除的成员
        llSelectedMembers.removeViewAt(index);

        // The chip removal above works because chips and list entries are added in the same order;
        // clearing the flag then lets the adapter redraw the row as unselected.
        memberItem.setSelected(false);
        adapter.notifyDataSetChanged();
    }


    /**
     * 通过关键字在所有的成员的集合里找到匹配的成员
     *
     * @param key
     */
    private void searchMember(String key) {
        // Text typed before the first load finishes has nothing to filter yet.
        if (adapter == null) {
            return;
        }
        // The caller already trims, so a blank key restores the full list. Otherwise only employee
        // rows accepted by Employee.isMatched are kept, and header rows are dropped.
        if (!key.trim().equals("")) {
            List<MemberItem> members = new ArrayList<MemberItem>();
            for (MemberItem item : allMemberItemList) {
                if (!item.isCategory() && item.getEmployee().isMatched(key)) {
                    members.add(item);
                }
            }
            // The list is refilled in place because the adapter holds this same object.
            curMemberItemList.clear();
            curMemberItemList.addAll(members);
            adapter.notifyDataSetChanged();
        } else {
            curMemberItemList.clear();
            curMemberItemList.addAll(allMemberItemList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 根据选择的List集合初始化所有的集合的选择状态
     */
    private void initAllMembersStatusByAddedReceivers() {

        // For each receiver, marks the first equal item in allMemberItemList as selected and adds
        // it to curSelectedMemberItemList. Equality is MemberItem.equals, and a receiver with no
        // match is skipped.
        for (int i = 0; i < addedReceivers.size(); i++) {
            MemberItem addedReceiver = addedReceivers.get(i);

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
     * 获取联系人
     *
     * @param forUpdate true:重新向服务器获取， false:优先从本地获取，没有时，在重新向服务器获取
     */
    private void retrieveContacts(final boolean forUpdate) {
        // doExecute fills allEmps and onExecuteSucceeded reads it. The returned node list is
        // non-null only when the server was asked, and it is not used after that.
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(getSimpleLoadingView()) {
            @Override
            protected List<OrgStructNode> doExecute() throws ZYException,
                    BizFailure {
                int userId = App.getCurrentUser().getId();
                int orgId = App.getCurrentUser().getDefaultOrgId();
                ContactDao contactDao = ContactDao.getInstance();
                List<OrgStructNode> result = null;

                if (forUpdate) {
                    // 从服务器获取数据，并更新本地缓存
                    result = WeiboBiz.retrieveContacts(orgId);
                    // 更新缓存的联系人列表
                    contactDao.updateContactsCache(result, userId, orgId);
                }

                // 从数据库获取数据
                allEmps = contactDao.getEmployeeList(userId, orgId);

                // The empty-cache fallback applies only to the normal load; with forUpdate the
                // server was already asked above.
                if (allEmps.size() == 0 && !forUpdate) {
                    // 本地无数据，则从服务器获取数据
                    result = WeiboBiz.retrieveContacts(orgId);
                    // 更新缓存的联系人列表
                    contactDao.updateContactsCache(result, userId, orgId);
                    // 重新从本地获取数据
                    allEmps = contactDao.getEmployeeList(userId, orgId);
                }

                return result;
            }

            @Override
            protected void onExecuteSucceeded(
                    List<OrgStructNode> result) {
                // The current user is removed before genMemberItemList runs, so they never appear
                // as a row.
                removeMyselfFromAllEmpList();
                     // The caller's selection is restored only on the normal load; a forced
                     // refresh clears all selection below instead.
                     if(!forUpdate){
                         initAllMembersStatusByAddedReceivers();
                         setSelectedMembersView();
                     }
                allMemberItemList.clear();
                allMemberItemList.addAll(genMemberItemList());
                curMemberItemList.clear();
                curMemberItemList.addAll(allMemberItemList);

                // The adapter is created once and bound to curMemberItemList; later loads only
                // notify it.
                if (adapter == null) {
                    adapter = new MemberItemForChooseAdapter(curMemberItemList, ChooseMembersListActivity.this);
                    lvMemberList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A refresh builds new MemberItem objects, so the old picks and chips no longer
                // refer to rows in the list and are discarded.
                if(forUpdate){
                    clearSelectedMemberView();
                    curSelectedMemberItemList.clear();
                    addedReceivers.clear();
                }
                // Rebuilds the side bar from the header rows now in curMemberItemList.
                updatePyActionModule();
            }
        };
        updateContactsTask.execute();
    }


    // /////////////////////////////////////拼音bar/////////////////////////

    // 添加了拼音导航条的动作条
    @SuppressLint("ClickableViewAccessibility")
    private void initPyActionBar() {
        llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);

        tvPyName = (TextView) findViewById(R.id.tv_py_name);

        pyItemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;
        int windowHeight = this.getWindowManager().getDefaultDisplay()
                .getHeight();
        // The bar height is the window height less 158dp converted to pixels, and
        // updatepyItemHeight later divides it among the letters.
        pyActionBarHeight = windowHeight
                - DensityUtil.dip2px(this, 158);
        llPyActionBar.setVisibility(View.VISIBLE);

        // Returning true consumes every event, so the bar keeps receiving MOVE and UP after DOWN.
        // Down and move jump the list; up or any other action hides the letter popup and clears
        // the bar background.
        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateView(event.getY());
                        tvPyName.setVisibility(View.VISIBLE);
                        llPyActionBar
                                .setBackgroundResource(R.drawable.py_action_bar_bg);
                        break;
                    case MotionEvent.ACTION_UP:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar
                                .setBackgroundResource(R.drawable.transparent_image);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateView(event.getY());
                        break;
                    default:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar
                                .setBackgroundResource(R.drawable.transparent_image);
                        break;
                }
                return true;
            }
        });
    }

    private float pyActionBarHeight;
    /**
     * Category names in list order, one per side-bar letter; entry i is the letter drawn in slot
     * i.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    /**
     * pyActionBarHeight divided by the number of letters; updateView uses it to map a touch y to a
     * slot.
     */
    private float pyItemHeight;
    private TextView tvPyName;
    private LinearLayout llPyActionBar;

    /**
     * 更新拼音索引有关的信息
     */
    private void updatePyActionModule() {
        // The bar views and the slot height are both derived from curExistYpList, so it has to be
        // refreshed first.
        updateCurExistPyList();
        updatePyActionBarView();
        updatepyItemHeight();
    }

    /**
     * 更新当前员工数据中存在的拼音列表
     */
    private void updateCurExistPyList() {
        curExistYpList.clear();
        // Runs after a load, when curMemberItemList holds the full list, so every header row is
        // collected.
        for (MemberItem item : curMemberItemList) {
            if (item.isCategory()) {
                curExistYpList.add(item.getCategoryName());
            }
        }
    }

    /**
     * 根据动作条的高度更新每一个拼音字母的高度
     */
    private void updatepyItemHeight() {

        // For example, a 964px bar with 20 letters gives 48.2px per slot. With no letters this is
        // a float division by zero, which yields infinity rather than throwing.
        pyItemHeight = pyActionBarHeight / curExistYpList.size();
    }

    /**
     * 更新动作条的视图
     */
    private void updatePyActionBarView() {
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

    /**
     * 根据索引，设置所选字母，显示出列表中的选择项
     *
     * @param yPos
     */
    private void updateView(float yPos) {
        String name = "";
        // Takes the slot the touch falls in. For example, with a 40px slot, y=70 gives 1.75, which
        // truncates to 1. Values past the end leave name empty and nothing is selected.
        int i = (int) (yPos / pyItemHeight);
        if (i < 0) {
            i = 0;
        }

        if (i < curExistYpList.size()) {
            name = curExistYpList.get(i);
        }

        if (!name.equals("")) {
            tvPyName.setText(name);
        }

        // Looks for the header row whose name equals the chosen letter; names come from map keys,
        // so at most one matches. If none matches, for example when name is empty, the list stays
        // where it is.
        int selection = -1;
        for (int index = 0; index < curMemberItemList.size(); index++) {
            MemberItem item = curMemberItemList.get(index);

            if (item.isCategory()) {
                if (item.getCategoryName().equals(name)) {
                    selection = index;
                }
            }
        }

        if (selection != -1) {
            lvMemberList.setSelection(selection);
        }
    }
    // ////////////////////////////////拼音bar结束////////////////////////////////

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every exit, including the OK button, the same slide-down
        // animation.
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (updateContactsTask != null) {
            // Cancels any contacts load that retrieveContacts started, since the activity is going
            // away.
            updateContactsTask.cancel(true);
        }
    }
}

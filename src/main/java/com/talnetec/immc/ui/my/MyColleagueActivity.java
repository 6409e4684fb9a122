/*
 * Lists the colleagues of the Organization passed in the intent, grouped under sorted category
 * headers, with a search field and a side index bar for jumping to a category. Contacts come from
 * ContactDao's local cache, which is refreshed from WeiboBiz when the header button is pressed or
 * when the cache is empty. The loaded employees go into allEmps, the current user is removed, and
 * genMemberItemList builds allMemberItemList; curMemberItemList holds the rows the adapter shows.
 * Searching, deleting and reloading rewrite curMemberItemList in place and notify the adapter, and
 * updatePyActionModule rebuilds the index bar from the headers in that list. Admins of the
 * organization get a long-press menu to delete a member or toggle admin status.
 */
package com.talnetec.immc.ui.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.ContactDao;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.MemberItemForChooseAdapter;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.util.CommonOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的同事
 */
@SuppressLint("UseValueOf")
public class MyColleagueActivity extends BaseHeaderActivity {

	private EditText edtSearch;

	private ListView lvMemberList;

	/** 员工列表 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();

	/** 员工列表 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();

	/**
	 * Created on the first successful load and bound to curMemberItemList, so that list is always
	 * changed in place and never replaced.
	 */
	private MemberItemForChooseAdapter adapter;

	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	private Organization curOrg;

	/**
	 * Assigned in doExecute and then trimmed and grouped in onExecuteSucceeded; deletions also
	 * remove entries from it.
	 */
	private List<Employee> allEmps;

	/** 快速搜索条 */
	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	private LinearLayout.LayoutParams pyItemLp;
	/**
	 * Pixel height given to the index bar: window height minus 98dp.
	 */
	private float pyActionBarHeight;
	/**
	 * Height of one index row, used to turn a touch y into a row number.
	 */
	private float pyItemHeight;
	/**
	 * Category names in the order their headers appear in curMemberItemList, one per index row.
	 */
	private List<String> curExistYpList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_colleague);
		setHeaderRightTextRes(R.string.update);

		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Search results contain no headers, so the index bar is hidden while the field
				// holds text.
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}

				searchMember(s.toString().trim());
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes curMemberItemList because that is the adapter's list; taps on
				// header rows do nothing.
				final MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					CommonOperation.showUserInfo((item.getEmployee().getId()),
							MyColleagueActivity.this);
				}

			}
		});

		lvMemberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MemberItem item = curMemberItemList.get(position);
				boolean consume = false;
				// 当前用户是管理员才有该操作
				if (curOrg.getAdminIdList()
						.contains(App.getCurrentUser().getId())) {
					consume = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyColleagueActivity.this);
					DialogInterface.OnClickListener dialogCli = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int position) {
							// Indexes follow the order of the chosen string array: 0 deletes the
							// member after confirmation, 1 toggles admin status.
							switch (position) {
							case 0:
								new PromptOkCancel(MyColleagueActivity.this) {
									@Override
									protected void onOk() {
										deleteMember(item);
									}
								}.show(R.string.confirm_delete_this_weibo);
								break;
							case 1:
								setOrCancelAdmin(item);
								break;

							default:
								break;
							}

						}
					};
					// 根据是否是管理员显示不同结果
					if (curOrg.getAdminIdList().contains(
							(item.getEmployee().getId()))) {
						builder.setItems(
								R.array.org_member_operation_is_admin,
								dialogCli);
					} else {
						builder.setItems(
								R.array.org_member_operation_not_admin,
								dialogCli);
					}

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				// Non-admins get false, so the long press is left unconsumed.
				return consume;
			}
		});

		initPyActionBar();
		curOrg = ((Organization) getIntent().getSerializableExtra(
				"organization"));
		tvHeaderCenter.setText(curOrg.getName());
		init();
	}

	/**
	 * 设置或撤消管理员
	 * 
	 * @param item
	 *            要设置或撤消管理员的成员
	 */
	private void setOrCancelAdmin(final MemberItem item) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				final Employee emp = item.getEmployee();
				int uid = emp.getId();
				// Level 0 when the member is already an admin and 1 otherwise, e.g. uid 12 in the
				// admin list sends 0.
				OrganizationBiz
						.updateMemberAdminLevel(
								curOrg.getId(),
								emp.getDeptId(),
								uid,
								(curOrg.getAdminIdList().contains(uid) ? 0 : 1));
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				int uid = item.getEmployee().getId();
				if (curOrg.getAdminIdList().contains(uid)) {
					// Boxing picks remove(Object): with a plain int uid of 12, remove(int) would
					// drop the entry at index 12 instead.
					curOrg.getAdminIdList().remove(new Integer(uid));
				} else {
					curOrg.getAdminIdList().add(uid);
				}

			}
		}.execute();
	}

	/**
	 * 删除成员
	 * 
	 * @param item
	 *            要删除的成员
	 */
	private void deleteMember(final MemberItem item) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				OrganizationBiz.deleteMember(curOrg.getId(), item.getEmployee()
						.getId());
				// The cached entry is deleted too, so a later load from the cache does not bring
				// the member back.
				ContactDao.getInstance().deleteOneEmp(item.getEmployee().getId(), curOrg.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				curMemberItemList.remove(item);
				allMemberItemList.remove(item);
				allEmps.remove(item.getEmployee());
				adapter.notifyDataSetChanged();
				// Recomputes the index letters and row height from curMemberItemList after the
				// removal.
				updatePyActionModule();
			}
		}.execute();

	}

	private void init() {
		retrieveContacts(false);
	}

	@Override
	protected void onClickHeaderRight() {
		// A press during a running load is ignored, so two loads never overlap.
		if (!getSimpleLoadingView().isLoading()) {
			retrieveContacts(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click routed to this activity hides the search field's soft keyboard.
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		switch (v.getId()) {
		}
	}

	/**
	 * 生成每个类别下的所有成员列表， 类别与成员共同填入MemberItem 并排序的完整列表
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();

		// Groups employees by category string; within a group they keep their order from allEmps.
		for (Employee emp : allEmps) {
			String key = emp.getCategoryString();

			if (map.containsKey(key)) {
				map.get(key).add(new MemberItem(emp));
			} else {
				map.put(key, new ArrayList<MemberItem>());
				map.get(key).add(new MemberItem(emp));
			}
		}

		// 构造MemberItem列表
		Object[] objects = map.keySet().toArray();
		List<String> categorys = new ArrayList<String>();
		for (Object string : objects) {
			categorys.add((String) string);
		}
		// Natural String order, so "#" sorts before "A" and "A" before "B".
		Collections.sort(categorys);

		// Each header is followed by its members, e.g. employees in B, A, B give [A, a1, B, b1,
		// b2].
		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		return memberItems;
	}

	/**
	 * 功能：把自己纳出在通讯录列表之外.
	 */
	private void removeMyselfFromAllEmpList() {
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = itor.next();
			// Drops every entry whose id equals the current user's, so the user appears neither in
			// groups nor in search results.
			if (emp.getId() == App.getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	/**
	 * 按条件搜索人员列表，更新lvMemberList
	 * 
	 */
	private void searchMember(String key) {
		// A non-empty key keeps only matching employees with no headers; an empty key restores the
		// full list, headers included.
		if(!key.trim().equals("")) {
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList) {
				if (!item.isCategory()&&(item.getEmployee().isMatched(key))) {
					members.add(item);
				}
			}
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			// The adapter is null before the first successful load, so only the list is updated
			// then.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	private void retrieveContacts(final boolean ifUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(
				getSimpleLoadingView()) {

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				int uid = App.getCurrentUser().getId();
				int orgId = curOrg.getId();
				ContactDao contactDao = ContactDao.getInstance();
				List<OrgStructNode> tree = null;

				// A refresh always fetches from the network and stores the tree in the cache
				// before reading employees back from it.
				if (ifUpdate) {
					tree = WeiboBiz.retrieveContacts(orgId);
					// 将最新获取的通讯录数据更新到本地
					contactDao.updateContactsCache(tree, uid, orgId);
				}
				allEmps = contactDao.getEmployeeList(uid, orgId);

				// A normal load falls back to the network only when the cache is empty; a refresh
				// that still yields nothing is not fetched again.
				if (allEmps.size() == 0 && !ifUpdate) {
					// 如果本地没有该库，需要从网络获取
					tree = WeiboBiz.retrieveContacts(orgId);
					// 将最新获取的通讯录数据更新到本地
					contactDao.updateContactsCache(tree, uid, orgId);
					allEmps = contactDao.getEmployeeList(uid, orgId);
				}
				// The tree is null when served from the cache; onExecuteSucceeded does not use it.
				return tree;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// The user is removed before grouping so the headers built next never come from
				// the user alone.
				removeMyselfFromAllEmpList();
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				// 在初始化时，当前表与全体list是一致的
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// The adapter is built once; later loads only notify it, because it already holds
				// curMemberItemList.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(
							curMemberItemList,
							MyColleagueActivity.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				updatePyActionModule();
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// allMemberItemList is kept, so clearing the search text later copies it back
				// through searchMember.
				curMemberItemList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				curMemberItemList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		updateContactsTask.execute();
	}

	// ------------------快速搜索条相关的方法------------------------

	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);

		// Zero height with weight 1 splits the bar's height equally among the index letters.
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 1920 px window with 98dp at density 3, which is 294 px, leaves 1626 px.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 98);

		// 为快捷拼音栏添加事件
		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows the popup letter and bar background, move only follows the finger,
				// and up or any other action hides both.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				// Every touch is consumed so the bar keeps receiving move events during a drag.
				return true;
			}
		});
	}

	/**
	 * Order matters: the letter list is built first, the views are made from it, and the row
	 * height divides by its size.
	 */
	private void updatePyActionModule() {
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();

	}

	private void updateCurExistPyList() {
		// 当成员信息每页获取完动态的更新一下列表
		// 保险起见先清空一次列表
		curExistYpList.clear();

		for (MemberItem item : curMemberItemList) {
			// 只有当item为类别的时候才添加
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// Float division, e.g. 1626 over 26 letters gives 62.5; an empty list gives Infinity,
		// which maps every touch to row 0.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();

	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			// Padding is in pixels, while setTextSize(12) is in sp.
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}

	}

	private void updateView(float y) {
		String name = "";
		// Takes the row under the touch. Example: pyItemHeight 40 and y 70 give 1.75, so
		// row 1.
		int row = (int) Math.floor(y / pyItemHeight);

		// 约定，如果row为负，将默认显示为第一行
		if (row < 0)
			row = 0;
		// A touch below the last row leaves name empty, so the popup text stays as it was.
		if (row < curExistYpList.size()) {
			// 将row索引到的类型找出
			name = curExistYpList.get(row);
		}

		if (!name.equals("")) {
			tvPyName.setText(name);
		}

		// Finds the header row named by the touched letter; the list only scrolls when one is
		// found.
		int selection = -1;
		MemberItem item;
		for (int index = 0; index < curMemberItemList.size(); index++) {
			item = curMemberItemList.get(index);
			if (item.isCategory() && (item.getCategoryName().equals(name))) {
				selection = index;
			}
		}

		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContactsTask != null) {
			// Cancels a load still running when the screen is destroyed.
			updateContactsTask.cancel(true);
		}
	}
}

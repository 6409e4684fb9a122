/*
 * Lets the user pick people from the accounts they follow, then applies the choice to one of four
 * actions given by the launching intent: start a letter conversation, add members to an existing
 * one, share an app or a post, or return the chosen people to the caller. Contacts load on a
 * background task from the local follow cache, going to the network when the cache is empty or on
 * refresh. They are grouped under sorted headers into one list that the search box and the side
 * letter bar both read. Tapping a row or a chip in the horizontal strip toggles the same
 * MemberItem, so the selection list and the strip's children stay in the same order.
 */
package com.talnetec.immc.ui.message;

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

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.FollowedUserDao;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.MemberItemForChooseAdapter;
import com.talnetec.immc.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.util.ShareCommentDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseMemberFromMyFollowActivity extends BaseHeaderActivity
	implements View.OnClickListener {	

	private EditText edtSearch;
	private LinearLayout llSelectedMembers;
	private HorizontalScrollView hsSelectedMembers;
	private ListView lvMemberList;
	private MemberItemForChooseAdapter adapter;
	
	/**
	 * Full grouped list of headers plus people, rebuilt after each load. Searches filter from it
	 * without changing it.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	
	/**
	 * The list the adapter is bound to. Its contents are replaced in place so that the adapter
	 * keeps reading the same object.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Selected people in tap order. Index i matches chip i in llSelectedMembers, which
	 * deleteSelectedMember relies on. It is an ArrayList so that at() can put it into the result
	 * intent as a Serializable.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Employees read from the follow cache on each load. The current user and the existing group
	 * members are removed before grouping.
	 */
	private List<Employee> allEmps;
	
	private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;
	private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;
	private BizDataAsyncTask<PersonalLetterStruct> shareTask;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	
	private PLMessage plGroup;
	
	/**
	 * Action code from the intent: 57 new conversation, 58 add members, 59 share, 60 return the
	 * selection. Any other value makes onCreate throw.
	 */
	private int action;

	private AppBaseModel appModel;
	private Weibo weibo;

	private PLMsgDao plMsgDao = PLMsgDao.getInstance();
	private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

	private LinearLayout llPyActionBar;
	private LinearLayout.LayoutParams pyItemLp;
	/**
	 * Header letters in list order, one per slot in the side bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	private TextView tvPyName;

	/**
	 * Height of one letter slot. A touch y divided by it gives the slot index.
	 */
	private float pyItemHeight;
	private float pyActionBarHeight;
	
	/**
	 * Members of the group being extended, as id-only Employees. It stays null unless the action
	 * is 58.
	 */
	private ArrayList<Employee> plExistedEmps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_member_from_my_follow);

		setHeaderRightTextRes(R.string.refresh);

		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		
		registerListeners();

		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		// The bar is set up before init() starts the load, because the load's success handler
		// rebuilds it and divides pyActionBarHeight among the letters.
		initPyActionBar();
		
		// 取得action
		Intent i = getIntent();
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
		if (action == 58) {
			// 添加成员
			plGroup = (PLMessage) i.getSerializableExtra("pl_group");
			// The group's current members are recorded now and removed from the contacts only
			// after the load finishes, because allEmps does not exist yet.
			ArrayList<User> users = plGroup.getMemberList();
			transPLMsgMembersToMemberItems(users);
		} else if (action == 57) {
			// do nothing...
		} else if (action == 59) {
			// 分享
			appModel = (AppBaseModel) i.getSerializableExtra("key_app_base_model");
			weibo = (Weibo) i.getSerializableExtra("weibo");
		} else if (action == 60) {

		} else {
			throw new RuntimeException(
					"you have not specified action when you start this activity!");
		}		
		tvHeaderCenter.setText(R.string.my_followed);
		// 开始初始化
		init();
	}

	private void init() {
		retrieveContacts(false);
	}

	private void registerListeners() {
		// 监听搜索框输入变化
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}
				// Each keystroke refilters at once. While any text is present the letter bar is
				// hidden, since filtered results have no headers.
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

		// 监听成员列表选择
		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes curMemberItemList because it is the adapter's list, so taps
				// stay correct while a search is showing. Header rows ignore taps.
				MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					if (item.isSelected()) {
						deleteSelectedMember(item);
					} else {
						addSelectedMember(item);
					}
				}
			}
		});
	}
	
	@Override
	protected void onClickHeaderRight() {
		// A refresh is ignored while the loading view reports a load in progress.
		if (!getSimpleLoadingView().isLoading()) {
			retrieveContacts(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			// With an empty selection nothing is sent; a toast asks the user to choose.
			if (curSelectedMemberItemList.size() == 0) {
				App.Logger.t(this, R.string.please_choose_dialog_members);
				return;
			}
			if (action == 57) {
				// 创建新对话
				createPlMessage();
			} else if (action == 58) {
				// 添加成员
				addMemberToPlMessage();
			} else if (action == 59) {
				// 分享
				share();
			} else if (action == 60) {
				// at一群人
				at();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Buckets allEmps by category string, sorts the keys, and emits each key as a header row
	 * followed by its people in allEmps order. For example, categories B, A, B give A-header, the
	 * A person, B-header, then both B people. Each selected item then replaces its equal in the
	 * new list, so reloaded rows keep the selected flag and are the same objects the chips point
	 * to.
	 */
	private List<MemberItem> genMemberItemList() {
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

		for (Object string : objects) {
			categorys.add((String) string);
		}
		Collections.sort(categorys);

		for (String categoryName : categorys) {
			// 添加标题
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);

			// 添加联系人
			memberItems.addAll(map.get(categoryName));
		}

		// 将已经选择的布置到列表
		for (MemberItem item : curSelectedMemberItemList) {
			// The index is -1 when the person is missing from the reload, and then no replacement
			// is made.
			int index = memberItems.indexOf(item);
			if (item.isSelected() && index > -1) {
				memberItems.set(index, item);
			}
		}

		return memberItems;
	}

	private void removeMyselfFromAllEmpList() {
		// Drops every employee whose id equals the current user's. Removing through the iterator
		// avoids a ConcurrentModificationException during the loop.
		Iterator<Employee> itor = allEmps.iterator();
		while(itor.hasNext()) {
			Employee emp = itor.next();
			if (emp.getId() == App.getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	// 添加一个选择好的成员
	private void addSelectedMember(MemberItem memberItem) {
		// The limit is checked before this add. With 100 already chosen it still passes; with 101
		// it shows a toast and returns.
		if (curSelectedMemberItemList.size() > 100) {
			App.Logger.t(this, R.string.choose_member_can_not_more_then_100);
			return;
		}
		
		// 更新成员列表
		memberItem.setSelected(true);
		adapter.notifyDataSetChanged();

		// 更新当前选中的集合
		curSelectedMemberItemList.add(memberItem);

		// 在已选成员头部添加成员view
		View view = View.inflate(this, R.layout.item_selected_member, null);
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);

		LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(),
				R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
		tvName.setText(memberItem.getEmployee().getName());
		view.setTag(memberItem); // 设置view的tag为该成员item
		// The chip is inserted before the strip's last child, which therefore stays at the end.
		// With one trailing child and two chips, the count is 3 and the new chip goes at index 2,
		// so chip order matches curSelectedMemberItemList.
		llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);

		// 滑动到最新添加的成员view
		int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
		// The target is past the strip's right end by 50dp. smoothScrollTo clamps it to the scroll
		// range, which brings the newest chip into view.
		hsSelectedMembers.smoothScrollTo(x, 0);

		// 为新添加的成员view设置监听器，这样用户可以删除这个view
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chip's tag is the same MemberItem as the list row, so tapping the chip also
				// unchecks the row.
				deleteSelectedMember((MemberItem) v.getTag());
			}
		});
	}

	// 删除一个已选成员
	private void deleteSelectedMember(MemberItem memberItem) {
		// 更新集合
		int index = curSelectedMemberItemList.indexOf(memberItem);
		// The index is read before removal because it is also the chip's position in
		// llSelectedMembers.
		curSelectedMemberItemList.remove(memberItem);

		// 更新头部已选成员view
		llSelectedMembers.removeViewAt(index);

		// 更新成员列表
		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	protected void clearSelectedMemberView() {
		// Removes index 0 once for every child but one, leaving only the last child. With 4
		// children it makes 3 removals. curSelectedMemberItemList is not touched.
		if (llSelectedMembers.getChildCount() != 1) {
			int count = llSelectedMembers.getChildCount();
			for (int i = 1; i < count; i++) {
				llSelectedMembers.removeViewAt(0);
			}
		}
	}

	/**
	 * Keeps only people whose Employee matches the key and drops the headers. An empty key
	 * restores the full grouped list. The method returns early until the first load has created
	 * the adapter. Items are shared objects, so selection survives filtering.
	 */
	private void searchMember(String key) {
		if (adapter == null) {
			return;
		}
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
			return;
		}
		
		List<MemberItem> members = new ArrayList<MemberItem>();
		for (MemberItem item : allMemberItemList) {
			if (!item.isCategory()) {
				if (item.getEmployee().isMatched(key)) {
					members.add(item);
				}
			}
		}
		
		curMemberItemList.clear();
		curMemberItemList.addAll(members);
		adapter.notifyDataSetChanged();
	}
	
	// 由于需要根据第一个字母对联系人进行过分类，所以如果当前是群发消息就需要把该群的成员单独拿出来
	private void transPLMsgMembersToMemberItems(ArrayList<User> users) {
		// Only the ids are kept. The later allEmps.remove finds cached entries through
		// Employee.equals.
		plExistedEmps = new ArrayList<Employee>();
		for (User user : users) {
			plExistedEmps.add(new Employee(user.getId()));
		}
	}
	
	private void removePLMsgMemberItemsFromAllMemberItems() {
		for (Employee item : plExistedEmps) {
			// List.remove drops only the first entry equal to each member.
			allEmps.remove(item);
		}
	}
	
	/**
	 * With forUpdate true, it always fetches from the network, rewrites the follow cache and
	 * rereads it. With false, it reads the cache and fetches only when the cache is empty. In both
	 * cases allEmps comes from the cache, and result holds only the raw fetch, or null when the
	 * cache was enough; the success handler ignores it.
	 */
	private void retrieveContacts(final boolean forUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(
				getSimpleLoadingView()) {

			@Override
			protected List<OrgStructNode> doExecute()
					throws ZYException, BizFailure {
				int userId = App.getCurrentUser().getId();
				List<OrgStructNode> result = null;
				FollowedUserDao followedUserDao = FollowedUserDao.getInstance();
				if (forUpdate) {
					// 如果是强制更新，则门从网络取数据
					result = FriendsBiz.retrieveFollowedUsers(userId, true);
					// 将新获得的给数据更新给本地数据库
					followedUserDao.updateFollowedUserCache(result);
					// 从本地数据库取数据
					allEmps = followedUserDao.getEmployeeList();
				} else {
					// 如果不是强制更新，则先从本地查看
					allEmps = followedUserDao.getEmployeeList();
					// 如果本地没有存储数据，则进行网络获取
					if (allEmps.size() == 0) {
						// 从网络取数据
						result = FriendsBiz.retrieveFollowedUsers(userId, true);
						// 将新获得的给数据更新给本地数据库
						followedUserDao.updateFollowedUserCache(result);
						// 从本地数据库取数据
						allEmps = followedUserDao.getEmployeeList();
					}
				}
				return result;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// Self and existing members are removed before genMemberItemList, so they never
				// get rows or headers.
				removeMyselfFromAllEmpList();
				if (plExistedEmps != null) {
					removePLMsgMemberItemsFromAllMemberItems();
				}
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// The adapter is created once and bound to curMemberItemList; later loads only
				// notify it.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList,
							ChooseMemberFromMyFollowActivity.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				updatePyActionModule();
			}
			
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// On error the lists keep their previous contents and are only redrawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		
		updateContactsTask.execute();
	}
	
	// 构造一个跟enent有关的监听
	@SuppressLint("ClickableViewAccessibility")
	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		// Zero height with weight 1 gives every letter an equal share of the bar's height.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The bar height is not measured. It is taken once as the window height minus 158dp.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);
		llPyActionBar.setVisibility(View.VISIBLE);
		// Down and move jump to the letter under the finger and show the large letter overlay. Up
		// or any other action hides it. Returning true keeps the later move and up events coming
		// to this view.
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				// 抬起
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				// 滑动
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				return true;
			}
		});
	}

	// 更新py按钮
	private void updatePyActionModule() {
		// Letters are recomputed first because both the views and the slot height read
		// curExistYpList.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	// 更新当前提取出来的存在的py列表，通过比对当前的列表去获得该py——list
	private void updateCurExistPyList() {
		curExistYpList.clear();
		// Reads curMemberItemList, so the letters follow the list as shown at load time, in sorted
		// header order.
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	// 更新item的高度
	private void updatepyItemHeight() {
		// For example, a bar of 1000px with 25 letters gives 40px per slot.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	// 将获得的新的py列表更新到本地组件中
	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919D);
			// Padding is in raw pixels; the text size above is in sp.
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	// 落点移动
	private void updateView(float yPos) {
		String name = "";
		// Maps a touch y to the letter slot it falls in. With pyItemHeight 20, y = 29 gives 1.45,
		// so slot 1; y = 41 gives 2.05, so slot 2. Negative results are clamped to
		// 0. A slot past the end leaves name empty, so tvPyName keeps its previous letter.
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

		// 开始移动curItemList
		int selection = -1;
		// Looks for the header whose name equals the touched letter. If the letter is empty or
		// absent, selection stays -1 and the list does not move.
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

	private void createPlMessage() {
		// The same generated id serves as both the message id and the group cache id.
		int plMsgId = StringUtil.genMinusUniqueId();
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		
		ArrayList<User> users = genSelectedUserList();
		plMsg.setMemberList(users);
		plMsg.setOrgId(App.getCurrentUser().getDefaultOrg().getIconID());
		plMsg.setOrgName(App.getCurrentUser().getDefaultOrg().getShortName());
		
		// With more than one person, a type 2 group is created on the server, stored locally and
		// then opened. With exactly one person, a type 1 conversation is opened directly from this
		// local object without a server call.
		if (users.size() > 1) {
			plMsg.setType(2);
			createPlMessageTask = new BizDataAsyncTask<PersonalLetterStruct>(
					getSimpleLoadingView()) {

				@Override
				protected PersonalLetterStruct doExecute()
						throws ZYException, BizFailure {
					PersonalLetterStruct result = PersonalLetterBiz.createForPush(
							genSelectedUidsStringForCreatePLGroup(),
							App.getCurrentUser().getDefaultOrg().getIconID(), "",
							"[]","[]", null);
					PLMessage plGroup = result.getPLMessage();
					PersonalLetter pl = result.getPersonalLetter();
					plGroup.setLastMessage(pl);
					// 获得中转数据结构，然后插入到本地数据库
					plMsgDao.insertOrUpdatePersonlLetter(pl);
					plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
					return result;
				}

				@Override
				protected void onExecuteSucceeded(PersonalLetterStruct result) {
					plGroup = result.getPLMessage();
					// Other subscribers receive the new group and its first letter through
					// EventBus before the letter screen opens.
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
							result.getPLMessage(), result.getPersonalLetter()));
					Intent i = new Intent(ChooseMemberFromMyFollowActivity.this,
							PersonalLetterListActivity.class);
					i.putExtra("pl_group", plGroup);
					ActivityUtil.startActivity(ChooseMemberFromMyFollowActivity.this, i);
					ChooseMemberFromMyFollowActivity.this.finish();
				}
			};
			createPlMessageTask.execute();
		} else {
			plMsg.setType(1);
			Intent i = new Intent(this,
					PersonalLetterListActivity.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(this, i);
			finish();
		}
	}

	// 将选择好的成员拼接为可以拿到服务器端创建群消息需要的数据格式
	private String genSelectedUidsStringForCreatePLGroup() {
		// Joins ids with commas and cuts the trailing one: ids 5 and 9 give "5,9". This needs at
		// least one selection, which onClick ensures.
		String uidsStr = "";
		for (MemberItem item : curSelectedMemberItemList) {
			uidsStr = uidsStr + item.getEmployee().getId() + ",";
		}
		return uidsStr.substring(0, uidsStr.length() - 1);
	}

	/**
	 * A dialog asks for a comment first; doShare runs only when the user confirms.
	 */
	private void share() {
		// 弹窗评论此次分享
		new ShareCommentDialog() {

			@Override
			public void onOK(String shareComment) {
				doShare(shareComment);
			}
		}.show(this, R.string.share_to_personal_letter);
	}

	private void at() {
		// Hands the selected items back under "members" with result code 33 and closes.
		Intent i = new Intent();
		i.putExtra("members", curSelectedMemberItemList);
		setResult(33, i);
		finish();
	}

	private void doShare(final String shareComment) {
		shareTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {

			@Override
			protected PersonalLetterStruct doExecute() throws ZYException,BizFailure {
				PersonalLetterStruct struct = null;
				// The app model takes precedence when both it and the post were passed. The group
				// and letter are stored locally before the event is posted.
				if (appModel != null) {
					struct = PersonalLetterBiz.shareApp(buildShareUids(), shareComment, appModel); 
				} else if (weibo != null) {
					struct = PersonalLetterBiz.shareWeibo(buildShareUids(), shareComment, weibo);
				}
				PLMessage plGroup = struct.getPLMessage();
				PersonalLetter pl = struct.getPersonalLetter();
				plGroup.setLastMessage(pl);
				
				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
				plMsgDao.insertOrUpdatePersonlLetter(pl);
				
				return struct;
			}
			
			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
						result.getPLMessage(), result.getPersonalLetter()));
				App.Logger.t(ChooseMemberFromMyFollowActivity.this, R.string.share_succeed);
				finish();
			}
		};
		
		shareTask.execute();
	}
	
	private String buildShareUids() {
		// Starts with a comma and strips the first and last characters: ids 5 and 9 build ",5,9,"
		// and return "5,9".
		String uids = ",";
		for (MemberItem item : curSelectedMemberItemList) {
			uids = uids + String.valueOf(item.getEmployee().getId()) + ",";
		}
		return uids.substring(1, uids.length() - 1);
	}

	private void addMemberToPlMessage() {
		// The type is captured before the task runs because doExecute replaces plGroup with the
		// server's group, and the success branch must decide by the type the group had before.
		final int rawType = plGroup.getType();
		addMemberTask = new BizDataAsyncTask<PersonalLetterStruct>(
				getSimpleLoadingView()) {

			@Override
			protected PersonalLetterStruct doExecute()
					throws ZYException, BizFailure {
				String uids = genSelectedUidsForAddMemberToPLGroup(rawType);
				PersonalLetterStruct struct;
				// A negative group id creates a new group from the id list. Otherwise the members
				// are added to the existing server group.
				if (plGroup.getGroupId() < 0) {
					struct = PersonalLetterBiz.createForPush(uids, plGroup.getOrgId(),
							"", "[]","[]", null);
				} else {
					struct = PersonalLetterBiz.addMembersForPush(rawType,
							plGroup.getOrgId(), plGroup.getGroupId(), uids);
				}
				PersonalLetter pl = struct.getPersonalLetter();
				plGroup = struct.getPLMessage();
				plGroup.setLastMessage(pl);
				plMsgDao.insertOrUpdatePersonlLetter(pl);
				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
				return struct;
			}

			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				// A one-to-one chat becomes a new group: letter screens are closed through an
				// event, and the group's letter screen is opened with CLEAR_TOP. An existing group
				// only gets an update event marked as a member change.
				if (rawType == 1) {
					EventBus.getDefault().post(new CloseAboutPersonalLetterActivityEvent());
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
							result.getPLMessage(), result.getPersonalLetter()));
					Intent intent = new Intent(
							ChooseMemberFromMyFollowActivity.this,
							PersonalLetterListActivity.class);
					intent.putExtra("pl_group", plGroup);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (rawType == 2) {
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
							result.getPLMessage(), result.getPersonalLetter()).setExtraAction(
									ExtraAction.PL_GROUP_CHANGE_MEMBER));
				}
				finish();
			}
		};
		addMemberTask.execute();
	}

	private ArrayList<User> genSelectedUserList() {
		ArrayList<User> users = new ArrayList<User>();
		for (MemberItem item : curSelectedMemberItemList) {
			Employee emp = item.getEmployee();
			users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
		}
		
		return users;
	}

	/**
	 * For type 1 the existing members' ids follow the selected ones, so the group holds both.
	 * Selected 5 and 9 with existing member 3 give "5,9,3". For type 2 only the new ids are sent.
	 */
	private String genSelectedUidsForAddMemberToPLGroup(int type) {
		String uids = "";
		for (MemberItem item : curSelectedMemberItemList) {
			uids = uids + item.getEmployee().getId() + ",";
		}
		if (type == 1) {
			for (Employee emp : plExistedEmps) {
				uids = uids + emp.getId() + ",";
			}
		}
		return uids.substring(0, uids.length() - 1);
	}

	protected void genMemberItemListWithSelectedItems() {
		// Moves each selected item whose employee is still in allEmps to the end of
		// allMemberItemList.
		for (MemberItem item : curSelectedMemberItemList) {
			if (allEmps.contains(item.getEmployee())) {
				allMemberItemList.remove(item);
				allMemberItemList.add(item);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancellation is requested on each task that was started, so tasks left running are
		// stopped along with the screen.
		if (createPlMessageTask != null) {
			createPlMessageTask.cancel(true);
		}
		if (addMemberTask != null) {
			addMemberTask.cancel(true);
		}
		if (shareTask != null) {
			shareTask.cancel(true);
		}
		if (updateContactsTask != null) {
			updateContactsTask.cancel(true);
		}
	}
}

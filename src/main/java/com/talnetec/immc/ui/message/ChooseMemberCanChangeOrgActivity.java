/*
 * Lets the user pick colleagues from the contact list of a chosen organization, then acts on the
 * picked set according to the integer action code in the starting Intent. Code 57 creates a
 * personal letter, 58 adds members to an existing one, 59 shares an app model or weibo, and 60
 * returns the picks as an activity result. onCreate fixes the action and starting organization,
 * and retrieveContacts then loads employees in a BizDataAsyncTask, from the local cache or the
 * server. Its success callback rebuilds the categorized list, the letter index bar and the
 * adapter. List taps, header chips and the OK button all share curSelectedMemberItemList.
 */
package com.talnetec.immc.ui.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.ContactDao;
import com.talnetec.immc.local.data.FollowedUserDao;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.Organization;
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
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reuses the header provided by BaseHeaderActivity: the centre title opens the organization picker
 * and the right-hand text acts as refresh.
 */
public class ChooseMemberCanChangeOrgActivity extends BaseHeaderActivity {

	/**
	 * Replaced on every contact load; it is pruned of the current user and of existing letter
	 * members before genMemberItemList turns it into list items.
	 */
	private List<Employee> allEmps;
	/**
	 * Full categorized list, with each category header item followed by its members; searching
	 * with an empty key restores the visible list from it.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * The adapter receives this exact list object, so it is always cleared and refilled in place
	 * and never reassigned.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Kept in tap order, which is also the order of the chips in llSelectedMembers and of the uids
	 * sent to the server; at() puts this ArrayList into an Intent.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

	private Organization curOrg;
	/**
	 * Filled once in onCreate; its positions match the items of the organization popup, so
	 * onActionItemClick can index it directly.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();

	private EditText edtSearch;
	private ListView lvMemberList;
	private LinearLayout llSelectedMembers;
	private HorizontalScrollView hsSelectedMembers;
	private MemberItemForChooseAdapter adapter;

	/**
	 * Letter index bar and its state: the overlay letter, the estimated bar height, the height of
	 * one letter slot and the layout params shared by every letter view.
	 */
	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	private float pyActionBarHeight;
	private float pyItemHeight;
	private LinearLayout.LayoutParams pyItemLp;

	/**
	 * Set from the Intent only for action 58, then replaced by the group the server returns.
	 */
	private PLMessage plGroup;
	/**
	 * Non-null only for action 58; retrieveContacts uses that to decide whether existing members
	 * must be filtered out.
	 */
	private ArrayList<Employee> plExistedEmps;
	private PLMsgDao plMsgDao = PLMsgDao.getInstance();
	private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

	private int action;
	/**
	 * Category names of the visible list in display order; both the index bar labels and the
	 * touch-to-letter mapping index into it.
	 */
	private List<String> curExistYpList = new ArrayList<String>();

	private AppBaseModel appModel;
	private Weibo weibo;

	/**
	 * Every background task is kept in a field so onDestroy can cancel it.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_member_can_change_org);

		setHeaderRightTextRes(R.string.refresh);
		// setCompoundDrawables does not size the drawable itself, so its bounds are set to its
		// minimum size first.
		Drawable d = getResources().getDrawable(
				R.drawable.show_category_arrow_selector);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		tvHeaderCenter.setCompoundDrawables(null, null, d, null);
		tvHeaderCenter.setOnClickListener(this);

		orgList.addAll(App.getCurrentUser().getOrganizations());

		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		// The listeners only fire on user input, so llPyActionBar, which the text watcher uses, is
		// assigned by initPyActionBar before it is needed.
		registerListeners();
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		initPyActionBar();

		Intent i = getIntent();
		// A missing action code reads as -1 and falls through to the exception below.
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
		// Adding to an existing letter uses that letter's organization and records its current
		// members so they can be hidden from the list.
		if (action == 58) {
			curOrg = (Organization) i.getSerializableExtra("organization");
			plGroup = (PLMessage) i.getSerializableExtra("pl_group");
			ArrayList<User> users = plGroup.getMemberList();
			transPLMsgMembersToMemberItems(users);
		} else if (action == 57) {
			curOrg = App.getCurrentUser().getDefaultOrganization();
		} else if (action == 59) {
			curOrg = App.getCurrentUser().getDefaultOrganization();
			// For sharing, either appModel or weibo is expected; doShare checks appModel first.
			appModel = (AppBaseModel) i
					.getSerializableExtra("key_app_base_model");
			weibo = (Weibo) i.getSerializableExtra("weibo");
		} else if (action == 60) {
			curOrg = App.getCurrentUser().getDefaultOrganization();
		} else {
			throw new RuntimeException(
					"you have not specified action when you start this activity!");
		}
		// curOrg is non-null on every branch that reaches this point.
		tvHeaderCenter.setText(curOrg.getShortName());
		init();
	}

	/**
	 * Loads from the cache first, touching the server only if the cache is empty; an organization
	 * switch calls this as well.
	 */
	private void init() {
		retrieveContacts(false);
	}

	private void registerListeners() {
		// Hides the index bar while a search key is present, because search results contain no
		// category headers to jump to.
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}
				searchMember(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes curMemberItemList because that is the adapter's list;
				// header rows are ignored and member rows toggle their selection.
				MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					if (item.isSelected()) {
						ChooseMemberCanChangeOrgActivity.this
								.deleteSelectedMember(item);
					} else {
						ChooseMemberCanChangeOrgActivity.this
								.addSelectedMember(item);
					}
				}
			}
		});
	}

	/**
	 * Ignored while a load is showing, so two loads cannot overwrite allEmps at the same time.
	 */
	@Override
	protected void onClickHeaderRight() {
		if (!getSimpleLoadingView().isLoading()) {
			retrieveContacts(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_center:
			getOrgList();
			break;
		case R.id.btn_ok:
			// An empty selection stops here, which guarantees that the uid builders below receive
			// at least one item.
			if (curSelectedMemberItemList.size() == 0) {
				App.Logger.t(this, R.string.please_choose_dialog_members);
				break;
			}

			if (action == 57) {
				createPlMessage();
			} else if (action == 58) {
				addMemberToPlMessage();
			} else if (action == 59) {
				share();
			} else if (action == 60) {
				at();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Groups employees by category string, then sorts the keys so the order does not depend on
	 * HashMap iteration. For example, employees in categories B, A and B give [A header, A1, B
	 * header, B1, B2], with members in allEmps order.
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
		for (Object object : objects) {
			categorys.add((String) object);
		}
		Collections.sort(categorys);
		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}

		// New MemberItem objects carry no selection, so each selected item still present (found
		// through MemberItem.equals) replaces its fresh copy. The row, the chip and the selection
		// list then share one object.
		for (MemberItem item : curSelectedMemberItemList) {
			int index = memberItems.indexOf(item);
			if (item.isSelected() && index > -1) {
				memberItems.set(index, item);
			}
		}

		return memberItems;
	}

	private void removeMyselfFromAllEmpList() {
		// Uses Iterator.remove, because removing from allEmps inside a for-each loop would throw
		// ConcurrentModificationException.
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = itor.next();
			if (emp.getId() == App.getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	private void addSelectedMember(MemberItem memberItem) {
		// The size is checked before the add, so a toast is shown and nothing changes once the
		// list holds more than 100 items.
		if (curSelectedMemberItemList.size() > 100) {
			App.Logger.t(this, R.string.choose_member_can_not_more_then_100);
			return;
		}

		memberItem.setSelected(true);
		adapter.notifyDataSetChanged();

		curSelectedMemberItemList.add(memberItem);

		View view = View.inflate(this, R.layout.item_selected_member, null);

		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);

		LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(),
				R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
		tvName.setText(memberItem.getEmployee().getName());

		// The tag lets the chip's click handler find and deselect its own item.
		view.setTag(memberItem);
		// Inserting before the last child keeps that child last, and keeps chip positions equal to
		// positions in curSelectedMemberItemList; deleteSelectedMember depends on this.
		llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
		// Scrolls to the layout's current width plus 50dp so the newly added chip at the end comes
		// into view.
		int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50.0f);
		hsSelectedMembers.smoothScrollTo(x, 0);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectedMember((MemberItem) v.getTag());
			}
		});
	}

	private void deleteSelectedMember(MemberItem memberItem) {
		// The index must be read before the removal, because it is also the position of the
		// matching chip view.
		int index = curSelectedMemberItemList.indexOf(memberItem);
		curSelectedMemberItemList.remove(memberItem);
		llSelectedMembers.removeViewAt(index);

		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes every child except the last. Each removal at index 0 shifts the others down, so with
	 * 4 children the loop runs 3 times and leaves the original last child.
	 * curSelectedMemberItemList is not changed.
	 */
	protected void clearSelectedMemberView() {
		if (llSelectedMembers.getChildCount() != 1) {
			int count = llSelectedMembers.getChildCount();
			for (int i = 1; i < count; i++) {
				llSelectedMembers.removeViewAt(0);
			}
		}
	}

	private void searchMember(String key) {
		// Returns early before the first load, when no adapter exists yet.
		if (adapter == null) {
			return;
		}
		if (!key.trim().equals("")) {
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList) {

				// Only member rows are tested; headers are dropped from results, and the index bar
				// is not rebuilt during a search.
				if (!item.isCategory() && item.getEmployee().isMatched(key)) {
					members.add(item);
				}
			}
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			adapter.notifyDataSetChanged();
		} else {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		}
	}

	private void transPLMsgMembersToMemberItems(ArrayList<User> users) {
		// Builds id-only Employee objects, so removing them from allEmps depends on how
		// Employee.equals compares.
		plExistedEmps = new ArrayList<Employee>();
		for (User user : users) {
			plExistedEmps.add(new Employee(user.getId()));
		}
	}

	private void removePLMsgMemberItemsFromAllMemberItems() {
		for (Employee item : plExistedEmps) {
			// List.remove drops only the first equal element per existing member.
			allEmps.remove(item);
		}
	}

	private void retrieveContacts(boolean forUpdate) {
		// The official organization reads the followed-user cache through FriendsBiz, and other
		// organizations read ContactDao through WeiboBiz keyed by user and organization. forUpdate
		// fetches from the server and rewrites the cache before reading it back. result stays null
		// when the cache alone is used, and the success callback ignores it, reading allEmps
		// instead.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(
				getSimpleLoadingView()) {

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				int userId = App.getCurrentUser().getId();
				int orgId = curOrg.getId();

				List<OrgStructNode> result = null;

				FollowedUserDao followedUserDao = FollowedUserDao.getInstance();
				if (orgId == AppConfig.OFFICIAL_ORG_ID) {

					if (forUpdate) {
						result = FriendsBiz
								.retrieveFollowedUsers(userId, true);
						followedUserDao.updateFollowedUserCache(result);
					}
					allEmps = followedUserDao.getEmployeeList();
				}
				ContactDao contactDao = ContactDao.getInstance();
				if (forUpdate) {
					if (orgId == AppConfig.OFFICIAL_ORG_ID) {
						result = FriendsBiz
								.retrieveFollowedUsers(userId, true);
						followedUserDao.updateFollowedUserCache(result);
					} else {
						result = WeiboBiz.retrieveContacts(orgId);
						contactDao.updateContactsCache(result, userId, orgId);
					}
				}
				if (orgId == AppConfig.OFFICIAL_ORG_ID) {
					allEmps = followedUserDao.getEmployeeList();
				} else {

					allEmps = contactDao.getEmployeeList(userId, orgId);
				}
				// Nothing cached yet: load from the server once
				if (allEmps.size() == 0 && !forUpdate) {
					if (orgId == AppConfig.OFFICIAL_ORG_ID) {
						result = FriendsBiz
								.retrieveFollowedUsers(userId, true);
						followedUserDao.updateFollowedUserCache(result);
						allEmps = followedUserDao.getEmployeeList();
					} else {
						result = WeiboBiz.retrieveContacts(orgId);
						contactDao.updateContactsCache(result, userId, orgId);
						allEmps = contactDao.getEmployeeList(userId, orgId);
					}
				}
				return result;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {

				// Filtering happens before the items are built, so the current user and existing
				// letter members never appear as choices.
				removeMyselfFromAllEmpList();

				if (plExistedEmps != null) {
					removePLMsgMemberItemsFromAllMemberItems();
				}

				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);

				// The adapter is created on the first successful load only; later loads just
				// notify it, because curMemberItemList was refilled in place.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(
							curMemberItemList,
							ChooseMemberCanChangeOrgActivity.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				updatePyActionModule();
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// On failure the previous lists stay as they were and are only redrawn.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		};
		updateContactsTask.execute();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);

		// A height of 0 with weight 1 makes the letters split the bar's height evenly.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		// Estimates the bar height as the window height minus 158dp; pyItemHeight is derived from
		// this estimate, so touch mapping assumes the bar really occupies that height.
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158.f);

		llPyActionBar.setVisibility(View.VISIBLE);
		// Returning true keeps the bar receiving MOVE and UP events after DOWN. DOWN shows the
		// overlay letter and background, MOVE updates them, and UP or any other action hides them.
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
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar
							.setBackgroundResource(R.drawable.transparent_image);
					break;
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar
							.setBackgroundResource(R.drawable.transparent_image);
				}
				return true;
			}
		});

	}

	/**
	 * curExistYpList must be rebuilt first, because both the bar views and the slot height read
	 * it.
	 */
	private void updatePyActionModule() {
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// For example, an 800 px bar with 20 categories gives 40 px per slot.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xFF88919D);
			// Padding is given in raw pixels, not dp.
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	private void updateView(float yPos) {
		// Picks the letter slot under the touch: with slots 40 px high, y = 70 gives 70 / 40 =
		// 1.75, so index 1.
		int i = (int) (yPos / pyItemHeight);
		if (i < 0) {
			i = 0;
		}
		String name = "";
		// A touch below the last slot leaves name empty, so the overlay keeps its previous letter
		// and the list does not scroll.
		if (i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}

		if (!name.equals("")) {
			tvPyName.setText(name);
		}

		int selection = -1;
		// Category names are unique because they come from map keys, so at most one header
		// matches.
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory() && item.getCategoryName().equals(name)) {
				selection = index;
			}
		}
		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}
	}

	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
	}

	private void showOrgListWindow(View view) {
		// Marks the current organization by id in the popup.
		List<ActionItem> actions = new ArrayList<ActionItem>();
		for (Organization org : orgList) {
			ActionItem action = new ActionItem(org.getShortName());
			if (org.getId() == curOrg.getId()) {
				action.setSelected(true);
			}
			actions.add(action);
		}

		new CommonCategoryWindow(this, actions) {

			@Override
			public void onActionItemClick(int position) {

				final Organization selectedOrg = orgList.get(position);
				// Picking the current organization again does nothing. A different one triggers a
				// cache-first reload, and existing selections carry over and are re-linked by
				// genMemberItemList if those people belong to the new organization.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					init();
				}
			}
		}.show(view);

	}

	private void createPlMessage() {
		// The generated id serves both as the message id and as its group cache id.
		int plMsgId = StringUtil.genMinusUniqueId();
		final PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		final ArrayList<User> users = genSelectedUserList();
		plMsg.setMemberList(users);
		plMsg.setOrgId(curOrg.getId());
		plMsg.setOrgName(curOrg.getShortName());

		// Several recipients produce a type 2 group created on the server and saved to both DAOs
		// in the background. A single recipient produces a type 1 message that is only built
		// locally and opened without a server call.
		if (users.size() > 1) {
			plMsg.setType(2);
			createPlMessageTask = new BizDataAsyncTask<PersonalLetterStruct>(
					getSimpleLoadingView()) {

				@Override
				protected PersonalLetterStruct doExecute()
						throws ZYException, BizFailure {
					PersonalLetterStruct result = PersonalLetterBiz
							.createForPush(genSelectedUidsStringForCreatePLGroup(), curOrg.getId(),
									"", "[]", "[]", null);
					final PLMessage plGroup = result.getPLMessage();
					final PersonalLetter pl = result.getPersonalLetter();

					plMsgDao.insertOrUpdatePersonlLetter(pl);

					plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

					return result;
				}

				@Override
				protected void onExecuteSucceeded(PersonalLetterStruct result) {
					// The server's group replaces the local draft, and that group is what the
					// letter list screen opens.
					plGroup = result.getPLMessage();
					EventBus.getDefault().post(
							new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result
									.getPLMessage(), result.getPersonalLetter()));

					Intent i = new Intent(ChooseMemberCanChangeOrgActivity.this,
							PersonalLetterListActivity.class);
					i.putExtra("pl_group", plGroup);
					ActivityUtil.startActivity(
							ChooseMemberCanChangeOrgActivity.this, i);
					finish();
				}
			};
			createPlMessageTask.execute();
		} else {
			plMsg.setType(1);
			Intent i = new Intent(
					ChooseMemberCanChangeOrgActivity.this,
					PersonalLetterListActivity.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(
					ChooseMemberCanChangeOrgActivity.this, i);
			finish();
		}
	}

	private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;

	/**
	 * Moves each selected item whose employee is still in allEmps to the end of allMemberItemList,
	 * by removing it and then appending it.
	 */
	protected void genMemberItemListWithSelectedItems() {
		for (MemberItem item : curSelectedMemberItemList) {
			if (allEmps.contains(item.getEmployee())) {
				allMemberItemList.remove(item);
				allMemberItemList.add(item);
			}
		}
	}

	/**
	 * Selected ids 3 and 7 give "3,7," and the trailing comma is cut, leaving "3,7". This needs a
	 * non-empty selection, which the OK button enforces.
	 */
	private String genSelectedUidsStringForCreatePLGroup() {
		String uidsStr = "";
		for (MemberItem item : curSelectedMemberItemList) {
			uidsStr += item.getEmployee().getId() + ",";
		}
		return uidsStr.substring(0, uidsStr.length() - 1);
	}

	private void share() {
		// Asks for a share comment and shares only when the dialog reports OK.
		new ShareCommentDialog() {

			@Override
			public void onOK(String shareComment) {
				doShare(shareComment);
			}
		}.show(this, R.string.share_to_personal_letter);
	}

	private void at() {
		// Returns the selected items under "members" with result code 33 and closes.
		Intent i = new Intent();
		i.putExtra("members", curSelectedMemberItemList);
		setResult(33, i);
		finish();
	}

	private BizDataAsyncTask<PersonalLetterStruct> shareTask;

	private void doShare(final String shareComment) {
		shareTask = new BizDataAsyncTask<PersonalLetterStruct>(
				getSimpleLoadingView()) {

			@Override
			protected PersonalLetterStruct doExecute() throws ZYException,
					BizFailure {
				PersonalLetterStruct struct = null;
				// appModel takes precedence when both are set.
				if (appModel != null) {
					struct = PersonalLetterBiz.shareApp(buildShareUids(), shareComment,
							appModel);
				} else if (weibo != null) {
					struct = PersonalLetterBiz.shareWeibo(buildShareUids(), shareComment,
							weibo);
				}

				// Saves the returned group and letter locally, then the success callback
				// broadcasts them and closes.
				final PLMessage plGroup = struct.getPLMessage();
				final PersonalLetter pl = struct.getPersonalLetter();

				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

				plMsgDao.insertOrUpdatePersonlLetter(pl);
				return struct;
			}

			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				EventBus.getDefault().post(
						new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result
								.getPLMessage(), result.getPersonalLetter()));
				App.Logger.t(ChooseMemberCanChangeOrgActivity.this,
						R.string.share_succeed);
				finish();
			}
		};
		shareTask.execute();
	}

	private String buildShareUids() {
		// Starts with a leading comma, and substring removes both the leading and trailing comma:
		// ids 3 and 7 give ",3,7," and then "3,7".
		String uids = ",";
		for (MemberItem item : curSelectedMemberItemList) {
			uids += String.valueOf(item.getEmployee().getId()) + ",";
		}
		return uids.substring(1, uids.length() - 1);
	}

	private void addMemberToPlMessage() {
		// The type is captured before the task runs, because doExecute replaces plGroup with the
		// server's group.
		final int rawType = plGroup.getType();
		addMemberTask = new BizDataAsyncTask<PersonalLetterStruct>(
				getSimpleLoadingView()) {

			@Override
			protected PersonalLetterStruct doExecute() throws ZYException,
					BizFailure {
				String uids = genSelectedUidsForAddMemberToPLGroup(rawType);
				
				PersonalLetterStruct struct;
				// A group that exists only locally is created on the server instead
				if (plGroup.getGroupId() < 0) {
					struct = PersonalLetterBiz.createForPush(uids,plGroup.getOrgId(), "", "[]", "[]",
							null);
				} else {
					struct = PersonalLetterBiz.addMembersForPush(
							rawType, plGroup.getOrgId(), plGroup.getGroupId(), uids);
				}
				
				PersonalLetter pl = struct.getPersonalLetter();
				// The server's group becomes plGroup, with the new letter attached as its last
				// message, before both are stored.
				plGroup = struct.getPLMessage();

				plGroup.setLastMessage(pl);
				plMsgDao.insertOrUpdatePersonlLetter(pl);
				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
				return struct;
			}

			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				// A former one-to-one letter closes its related screens through an event, then
				// reopens the letter list on the new group with CLEAR_TOP. A group instead posts
				// an update tagged PL_GROUP_CHANGE_MEMBER so open screens refresh their member
				// list.
				if (rawType == 1) {

					EventBus.getDefault().post(
							new CloseAboutPersonalLetterActivityEvent());
					EventBus.getDefault().post(
							new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result
									.getPLMessage(), result.getPersonalLetter()));
					
					Intent intent = new Intent(
							ChooseMemberCanChangeOrgActivity.this,
							PersonalLetterListActivity.class);
					intent.putExtra("pl_group", plGroup);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else if (rawType == 2) {

					EventBus.getDefault().post(
							new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result
									.getPLMessage(), result.getPersonalLetter())
									.setExtraAction(
											ExtraAction.PL_GROUP_CHANGE_MEMBER));
				}

				finish();
			}
		};
		addMemberTask.execute();
	}

	private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;

	/**
	 * Converts the selection into User objects carrying id, name and avatar, in selection order.
	 */
	private ArrayList<User> genSelectedUserList() {
		ArrayList<User> users = new ArrayList<User>();
		for (MemberItem item : curSelectedMemberItemList) {
			Employee emp = item.getEmployee();
			users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
		}
		return users;
	}

	private String genSelectedUidsForAddMemberToPLGroup(int type) {
		String uids = "";
		for (MemberItem item : curSelectedMemberItemList) {
			uids += item.getEmployee().getId() + ",";
		}

		// A one-to-one letter becomes a group, so its existing members are sent too
		if (type == 1) {
			for (Employee emp : plExistedEmps) {
				uids += emp.getId() + ",";
			}
		}
		// For example, with type 1, selected id 3 and existing member 5, the result is "3,5".
		return uids.substring(0, uids.length() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

/*
 * Shows which members of a meeting have signed in and which have not, and lets the user sign a
 * member in, cancel a sign-in, or call them. getServingMembers loads every member with a sign
 * status into allEmps. updateCurTypeEmployeeList filters allEmps by curType into curEmployees.
 * genMemberItemList turns that into header-plus-member rows in curMemberItemList, which backs the
 * list adapter and the side letter bar. Each reload, type switch or sign change rebuilds or edits
 * these shared lists before notifying the adapter.
 */
package com.talnetec.immc.ui.message.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingSignStaticsActivity extends BaseHeaderActivity {

	/**
	 * These constants double as sign-status values: updateCurTypeEmployeeList compares
	 * emp.getSignStatus() directly with curType, so 0 means not signed and 1 means signed.
	 */
	public static final int TYPE_UNATTENDED = 0;
	public static final int TYPE_ATTENDED = 1;

	// ----- 数据 -----
	private int curType = TYPE_UNATTENDED;
	/**
	 * Meeting passed in the "meeting" intent extra; its id is sent with every load and sign
	 * request.
	 */
	private Meeting serving;
	/**
	 * Full member list from the last successful load; the reference is replaced, not refilled, on
	 * each reload.
	 */
	private List<Employee> allEmps = new ArrayList<Employee>();
	/**
	 * Subset of allEmps whose sign status equals curType.
	 */
	private List<Employee> curEmployees = new ArrayList<Employee>();
	/**
	 * Flattened rows (category headers followed by their members) that the adapter and the letter
	 * bar both read, so positions here are list positions.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	private List<String> curExistYpList = new ArrayList<String>(); // 存储当前栏目出现的字母
	/**
	 * Guards getServingMembers so a refresh tap during a load does not start a second one.
	 */
	private boolean isLoadingData;

	// ----- Model/View -----
	private ListView lvMemberList;
	private SignStaticsMemberItemAdapter adapter;
	private TextView tvSignInfo;
	// 字母索引表的参数
	private TextView tvPyName;
	private LinearLayout llPyActionBar;
	/**
	 * Height shared among the letter slots; set once from the window height less 98dp.
	 */
	private float pyActionBarHeight;
	private LinearLayout.LayoutParams pyItemLp;
	/**
	 * Height of one letter slot, used by updateView to turn a touch y into an index.
	 */
	private float pyItemHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_sign_statics);

		serving = (Meeting) getIntent().getSerializableExtra("meeting");
		setHeaderRightTextRes(R.string.refresh);
		Drawable d = getResources().getDrawable(
				R.drawable.show_category_arrow_selector);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		tvHeaderCenter.setCompoundDrawables(null, null, d, null);
		tvHeaderCenter.setOnClickListener(this);

		// Must run before init(), which starts the load whose result fills the letter bar.
		initPyActionBar();

		init();
	}

	private void init() {
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		tvSignInfo = (TextView) findViewById(R.id.tv_sign_info);
		tvHeaderCenter.setText(R.string.type_unattended);

		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes curMemberItemList directly; header rows are ignored.
				MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					Employee emp = item.getEmployee();
					// Status 1 opens the signed-in menu, any other status the not-signed menu.
					if (emp.getSignStatus() == 1) {
						processAttendedServingMember(emp);
					} else {
						processUnAttenedMember(emp);
					}
				}
			}

		});

		getServingMembers();
	}

	private void processUnAttenedMember(final Employee emp) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.process_serving_unattened_member,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Menu order comes from the string array: index 0 signs in, index 1 calls.
						// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
						switch (which) {
						case 0:
							sign(emp);
							break;
						case 1:
							Intent callIntent = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:"
											+ emp.getMobile()));
							startActivity(callIntent);
							break;
						}
					}
				});
		b.create().show();
	}

	/**
	 * Asks for confirmation first; doSign runs only when OK is pressed.
	 */
	private void sign(final Employee emp) {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doSign(emp);
			}
		}.show(R.string.prompt, R.string.serving_sign_prompt);
	}

	private void doSign(final Employee emp) {
		new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				MeetingBiz.modifySignStatus(serving.getId(),
						emp.getId(), 1);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// After the server call succeeds, the member's local status is flipped, then
				// removed from the current view, since it no longer matches curType. Removing via
				// a new MemberItem only works if MemberItem equality matches wrappers of the same
				// employee.
				emp.setSignStatus(1);
				curEmployees.remove(emp);
				curMemberItemList.remove(new MemberItem(emp));

				adapter.notifyDataSetChanged();

				updateSignInfo();
			}
		}.execute();
	}

	private void processAttendedServingMember(final Employee emp) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.process_serving_attened_member,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							cancelSign(emp);
							break;
						case 1:
							Intent callIntent = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:"
											+ emp.getMobile()));
							startActivity(callIntent);
							break;
						}
					}
				});
		b.create().show();
	}

	private void cancelSign(final Employee emp) {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doCancelSign(emp);
			}
		}.show(R.string.prompt, R.string.serving_cancel_sign_prompt);
	}

	/**
	 * Same as doSign but sets status 0, moving the member back to the not-signed group.
	 */
	private void doCancelSign(final Employee emp) {
		new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				return MeetingBiz.modifySignStatus(serving.getId(),
						emp.getId(), 0);
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				emp.setSignStatus(0);
				curEmployees.remove(emp);
				curMemberItemList.remove(new MemberItem(emp));

				adapter.notifyDataSetChanged();

				updateSignInfo();
			}

		}.execute();
	}

	@Override
	protected void onClickHeaderRight() {
		getServingMembers();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.header_center:
			showCategoryWindow(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the two type choices with the current one marked selected; the choice's int value
	 * becomes the new curType.
	 */
	private void showCategoryWindow(View view) {
		final List<ActionItem> actions = new ArrayList<ActionItem>();

		ActionItem unattendedAction = new ActionItem(R.string.type_unattended);
		unattendedAction.setIntValue(TYPE_UNATTENDED);
		if (curType == TYPE_UNATTENDED) {
			unattendedAction.setSelected(true);
		}
		actions.add(unattendedAction);

		ActionItem attendedAction = new ActionItem(R.string.type_attended);
		attendedAction.setIntValue(TYPE_ATTENDED);
		if (curType == TYPE_ATTENDED) {
			attendedAction.setSelected(true);
		}
		actions.add(attendedAction);

		new CommonCategoryWindow(this, actions) {

			@Override
			public void onActionItemClick(int position) {
				int type = actions.get(position).getIntValue();
				// Choosing the type already shown does nothing.
				if (curType != type) {
					curType = type;
					tvHeaderCenter.setText(actions.get(position).getNameId());
					onTypeChanged();
				}
			}
		}.show(view);
	}

	/**
	 * Rebuilds the rows from allEmps for the new type without reloading from the server.
	 */
	private void onTypeChanged() {
		updateCurTypeEmployeeList();
		curMemberItemList.clear();
		curMemberItemList.addAll(genMemberItemList(curEmployees));
		updatePyActionModule();

		// The adapter is created only after the first successful load, so a type switch before
		// then just refills the lists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void getServingMembers() {
		if (!isLoadingData) {
			new BizDataAsyncTask<List<Employee>>(getSimpleLoadingView()) {
				@Override
				protected List<Employee> doExecute() throws ZYException,
						BizFailure {
					// Set from inside the background step and cleared in onPostExecute, so the
					// guard covers the whole task.
					isLoadingData = true;

					return MeetingBiz
							.getServingMembersWithStatus(serving.getId());
				}

				@Override
				protected void onExecuteSucceeded(List<Employee> result) {
					allEmps = result;
					updateCurTypeEmployeeList();
					updateSignInfo();
					curMemberItemList.clear();
					curMemberItemList.addAll(genMemberItemList(curEmployees));

					// The first load attaches the adapter; later loads only notify it.
					if (adapter == null) {
						adapter = new SignStaticsMemberItemAdapter();
						lvMemberList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					updatePyActionModule();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					isLoadingData = false;
				}

			}.execute();
		}
	}

	private void updateCurTypeEmployeeList() {
		curEmployees.clear();
		for (Employee emp : allEmps) {
			if (emp.getSignStatus() == curType) {
				curEmployees.add(emp);
			}
		}
	}

	/**
	 * Derives the other count from the total. For example, 10 members with curType not-signed and
	 * 3 in curEmployees gives 3 not signed and 7 signed. This assumes every status is 0 or 1.
	 */
	private void updateSignInfo() {
		int all = allEmps.size();
		int unattended;
		int attended;
		if (curType == TYPE_UNATTENDED) {
			unattended = curEmployees.size();
			attended = all - unattended;
		} else {
			attended = curEmployees.size();
			unattended = all - attended;
		}
		tvSignInfo.setText(getString(R.string.sign_info, all, attended,
				unattended));
	}

	/**
	 * Groups employees by getCategoryString, sorts the group names in natural String order, and
	 * emits each name as a header row followed by its members in input order. For example,
	 * categories B, A, B give A, emp2, B, emp1, emp3. An empty input gives an empty list.
	 */
	private List<MemberItem> genMemberItemList(List<Employee> empList) {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();

		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : empList) {
			String key = emp.getCategoryString();
			if (map.containsKey(key)) {
				map.get(key).add(new MemberItem(emp));
			} else {
				map.put(key, new ArrayList<MemberItem>());
				map.get(key).add(new MemberItem(emp));
			}
		}

		// HashMap key order is arbitrary, so the names are copied out and sorted to fix the row
		// order.
		Object[] objects = map.keySet().toArray();
		List<String> categorys = new ArrayList<String>();
		for (Object key : objects) {
			categorys.add((String) key);
		}
		Collections.sort(categorys);

		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}

		return memberItems;
	}

	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		// Zero height with weight 1 lets the bar split its space equally among the letter views.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 98);

		llPyActionBar.setVisibility(View.VISIBLE);
		// Returning true consumes the whole gesture so MOVE and UP events keep arriving. DOWN and
		// MOVE jump the list, while UP and any other action, such as cancel, hide the popup letter
		// and clear the bar background.
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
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

	/**
	 * Order matters: the letters are taken from the freshly built rows, then the bar views are
	 * rebuilt, then the slot height is computed from the letter count.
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
		// Float division: with no categories this gives infinity instead of throwing, so
		// updateView maps every y to index 0 and, with the list empty, finds no name.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	/**
	 * One TextView per category in row order, all sharing pyItemLp.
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
	 * Maps a touch y-position on the letter bar to an index into curExistYpList by taking the slot
	 * that contains it. For example, y = 45 with pyItemHeight = 20 gives 45 / 20 = 2.25, so
	 * index 2. Negative y is clamped to 0, and an index past the end leaves name empty, so the
	 * popup text and list position stay unchanged.
	 */
	private void updateView(float yPos) {
		String name = "";
		int i = (int) (yPos / pyItemHeight);
		if (i < 0)
			i = 0;
		if (i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}
		if (!name.equals("")) {
			tvPyName.setText(name);
		}

		// Category names come from map keys, so at most one header matches. If none matches,
		// selection stays -1 and the list does not scroll.
		int selection = -1;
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

	/**
	 * Renders curMemberItemList rows from one layout that holds both a header view and a member
	 * view.
	 */
	private class SignStaticsMemberItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return curMemberItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return curMemberItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberItemViewHolder vh;
			// Recycled rows reuse the cached holder, so both branches below must reset visibility
			// and background. Otherwise a recycled row would keep the other kind's look.
			if (convertView == null) {
				convertView = View.inflate(MeetingSignStaticsActivity.this,
						R.layout.item_meeting_contact, null);
				vh = new MemberItemViewHolder();
				vh.tvCategoryModule = (TextView) convertView
						.findViewById(R.id.tv_member_category);
				vh.llMemberModule = (LinearLayout) convertView
						.findViewById(R.id.ll_member_module);
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				vh.ivSelectedMark = (ImageView) convertView
						.findViewById(R.id.iv_selected_mark);
				vh.tvMobile = (TextView) convertView
						.findViewById(R.id.tv_mobile);
				convertView.setTag(vh);
			} else {
				vh = (MemberItemViewHolder) convertView.getTag();
			}

			MemberItem memberItem = curMemberItemList.get(position);
			if (memberItem.isCategory()) {
				vh.tvCategoryModule.setVisibility(View.VISIBLE);
				vh.llMemberModule.setVisibility(View.GONE);
				vh.tvCategoryModule.setText(memberItem.getCategoryName());

				// Resource 0 removes any background left from a member row.
				convertView.setBackgroundResource(0);
			} else {
				vh.tvCategoryModule.setVisibility(View.GONE);
				vh.llMemberModule.setVisibility(View.VISIBLE);
				LoadImageUtil.loadImage(MeetingSignStaticsActivity.this,
						memberItem.getEmployee().getUserface(),
						R.drawable.default_avatar, R.drawable.default_avatar,
						vh.ivAvatar);
				vh.tvName.setText(memberItem.getEmployee().getName());
				vh.tvMobile.setText(getString(R.string.contact_mobile, memberItem
						.getEmployee().getMobile()));
				vh.ivSex.setVisibility(View.GONE);
				if (memberItem.isSelected()) {
					vh.ivSelectedMark.setVisibility(View.VISIBLE);
				} else {
					vh.ivSelectedMark.setVisibility(View.GONE);
				}

				convertView.setBackgroundResource(R.drawable.topic_item_selector);
			}

			return convertView;
		}

		/**
		 * Caches the child views of one row so findViewById runs only when the row is inflated.
		 */
		private class MemberItemViewHolder {
			TextView tvCategoryModule;
			LinearLayout llMemberModule;
			ImageView ivAvatar;
			TextView tvName;
			TextView tvMobile;
			ImageView ivSex;
			ImageView ivSelectedMark;
		}

	}

}

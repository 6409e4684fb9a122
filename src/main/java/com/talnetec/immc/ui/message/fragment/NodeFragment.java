/*
 * Shows one node of the organisation structure in a list whose rows are child Structs or
 * MemberItems, and a MemberItem is either a letter category header or an employee. When
 * for_choose_user is true (the default), the fragment uses the selection list of its
 * CreateMessageActivity host and changes it only through that activity, from taps, selectAll and
 * deselectAll. Otherwise a member tap opens a letter, reports the member through EventBus or shows
 * a profile, depending on contactMode. A right-side letter bar is rebuilt from the header rows by
 * updatePyActionModule and scrolls the list when touched. Struct taps go to onClickStructListener.
 */
package com.talnetec.immc.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.IntentUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;
import com.talnetec.immc.ui.fragment.BaseFilterFragment;
import com.talnetec.immc.ui.message.osr.OrgStructListView;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.ui.my.ContactActivity;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看某个节点目录的fragment，内部有一个ListView，用来显示组织架构中某个节点
 * 
 */
public class NodeFragment extends BaseFilterFragment {
	protected String type;
	protected int contactMode;
	protected Struct struct;
	protected boolean forChooseUser;
	protected OrgStructListView lv;
	protected NodeAdapter adapter;
	protected List<BaseModel> baseModeList;
	/**
	 * Set only in choose mode. selectAll, deselectAll and isAllSelected read it without checking
	 * forChooseUser, so they require choose mode.
	 */
	protected List<MemberItem> curSelMemberList;
	// 右侧拼音功能模块中每个拼音的布局参数
	private LinearLayout.LayoutParams pyItemLp;
	// 右侧拼音功能模块
	private LinearLayout llPyActionBar;
	// 右侧拼音功能模块中显示名字的TextView
	private TextView tvPyName;
	// 右侧拼音功能模块的高度
	private float pyActionBarHeight;
	// 右侧每个拼音的高度
	private float pyItemHeight;
	// 当前在ListView中存在的Pinyin（左边首字母）
	private List<String> curExistYpList = new ArrayList<String>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onActivityCreated();
	}

	/**
	 * baseModeList starts empty. getView and getItemViewType read this same list directly, and
	 * after rows are added, updatePyActionModule rebuilds the letter bar from it.
	 */
	protected void onActivityCreated() {
		Bundle b = getArguments();
		type = b.getString("find_type");
		contactMode = b.getInt("contact_mode", 0);
		struct = (Struct) b.getSerializable("struct");
		forChooseUser = b.getBoolean("for_choose_user", true);
		// In choose mode the host must be a CreateMessageActivity, or this cast throws
		// ClassCastException.
		if (forChooseUser) {
			curSelMemberList = ((CreateMessageActivity) getActivity())
					.getCurSelectedMemberItemList();
		}
		lv = (OrgStructListView) findViewById(R.id.lv);
		lv.setFragment(this);
		lv.setType(type);
		lv.setOrg(struct == null ? false : struct.isOrg());
		lv.setJid(struct == null ? null : struct.getJid());
		baseModeList = new ArrayList<BaseModel>();
		adapter = new NodeAdapter(baseModeList, getActivity());
		adapter.setContactMode(contactMode);
		initPyActionBar();
		lv.setAdapter(adapter);
	}

	public void selectAll() {
		for (BaseModel baseModel : baseModeList) {
			// The cap is checked before each item, so selecting stops once 499 members are held,
			// even partway through this level.
			if (curSelMemberList.size() >= 499) {
				App.Logger.t(getActivity(), R.string.out_of_500);
				break;
			}

			MemberItem item = (MemberItem) baseModel;
			if (!item.isCategory()) {
				Employee emp = item.getEmployee();
				// Header rows, members with id 0 and members already in the selection are skipped.
				if (emp.getId() != 0
						&& curSelMemberList.indexOf(item) == -1) {
					((CreateMessageActivity) getActivity()).updateSelectedMember(item);
				}
			}
		}
	}

	public void deselectAll() {
		for (BaseModel baseModel : baseModeList) {
			MemberItem item = (MemberItem) baseModel;

			if (!item.isCategory()) {
				Employee emp = item.getEmployee();
				// This makes the same activity call as selectAll, but only for members that are
				// already in the selection.
				if (emp.getId() != 0
						&& curSelMemberList.indexOf(item) != -1) {
					((CreateMessageActivity) getActivity()).updateSelectedMember(item);
				}
			}
		}
	}

	public boolean isAllSelected() {
		// Collects the members that can be selected (not headers, id not 0). containsAll on an
		// empty collection is true, so a level with no such members counts as all selected.
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (BaseModel baseModel : baseModeList) {
			MemberItem item = (MemberItem) baseModel;
			if (!item.isCategory()) {
				Employee emp = item.getEmployee();
				if (emp.getId() != 0) {
					baseModels.add(item);
				}
			}
		}
		return curSelMemberList.containsAll(baseModels);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_org_struct;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void initPyActionBar() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		// With zero height and weight 1, every letter view gets an equal share of the bar.
		// updatepyItemHeight assumes this when it divides the bar height by the letter count.
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		int windowHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		// The bar height is computed rather than measured: for example, a 1920 px window with a
		// 150 px header gives 1770 px.
		pyActionBarHeight = windowHeight
				- getResources().getDimensionPixelSize(R.dimen.header_height);

		llPyActionBar.setVisibility(View.VISIBLE);

		llPyActionBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event keeps the gesture on this view, so MOVE and UP
				// keep arriving after DOWN. DOWN and MOVE jump to the letter under the finger; UP,
				// CANCEL and anything else hide the popup letter and the bar background.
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
				case MotionEvent.ACTION_CANCEL:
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
	
	public void updatePyActionModule() {
		// The letter list must be rebuilt first, because the views and the per-letter height are
		// both derived from it.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}
	
	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (BaseModel item : baseModeList) {
			MemberItem mitem = (MemberItem) item;
			if (mitem.isCategory()) {
				curExistYpList.add(mitem.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// This is float division. With no header rows the size is 0 and the result is Infinity
		// (NaN if the bar height is also 0), with no exception, so updateView maps every touch to
		// slot 0 and finds no letter.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(getActivity());
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	private void updateView(float yPos) {
		String name  = "";
		// The touch y is truncated to the letter slot it falls in. For example, a bar 1000 px tall
		// with 20 letters gives 50 px per slot, so y = 130 maps to (int)(2.6) = 2.
		int i = (int) (yPos / pyItemHeight);
		// A touch above the bar gives a negative y and is clamped to the first letter. A touch
		// past the last slot leaves name empty, so the popup keeps its previous letter.
		if (i < 0) {
			i = 0;
		}
		if (i < curExistYpList.size())	{
			name = curExistYpList.get(i);
		}
		
		if (!name.equals("")) {
			tvPyName.setText(name);
		}
		
		int selection = -1;
		// The loop does not break, so if two headers share a name the later one is chosen.
		for (int j = 0; j < baseModeList.size(); j++) {
			MemberItem item = (MemberItem) baseModeList.get(j);
			if (item.isCategory() && item.getCategoryName().equals(name)) {
				selection = j;
			}
		}
		if(selection != -1) {
			lv.setSelection(selection);
		}
	}

	public NodeAdapter getAdapter() {
		return adapter;
	}

	public class NodeAdapter extends ZYAdapter {
		private int contactMode;
		// 是否展示整个机构的代码
		private boolean needShowCode;

		private OnClickListener structClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Struct struct = (Struct) view.getTag(R.id.cli1);
				// If no listener is set, taps on struct rows do nothing.
				if (onClickStructListener != null) {
					onClickStructListener.onClickStruct(struct, type);
				}
			}
		};
		private OnClickListener userClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				MemberItem item = (MemberItem) view.getTag(R.id.cli2);
				// In choose mode a tap only goes to the activity's selection update. Header rows
				// are ignored, and members with id 0 get a notice instead.
				if (forChooseUser)
				{
					if (!item.isCategory())	{
						if (item.getEmployee().getId() == 0) {
							App.Logger.t(context, R.string.user_not_inited);
						} else {
							((CreateMessageActivity) getActivity())
									.updateSelectedMember(item);
						}
					}
					return;
				}

				// 通讯录的功能另当别论
				if (!item.isCategory()) {
					if (item.getEmployee().getId() == 0) // 表明该成员还没有开通登录账号
					{
						App.Logger.t(context, R.string.user_not_inited);
					} else if (item.getEmployee().getId() == -10000)
					{
						User user = new User();
						Employee emp = item.getEmployee();
						user.setId(emp.getId());
						user.setUserName(emp.getName());
						CommonOperation.sendPersonalLetter(context, user);
					} else if (contactMode == 1) {
						EventBus.getDefault().post(
								new PersonalProfileSettingEvent(null, null,
										item.getEmployee().getCode(), item
												.getEmployee().getName(), null,
										null, null));

						if (context instanceof ContactActivity) {
							((ContactActivity) context).finish();
						}

					} else if (contactMode == 2) {

						EventBus.getDefault().post(
								new PersonalProfileSettingEvent(null, null,
										null, null, item.getEmployee()
												.getCode(), item.getEmployee()
												.getName(), null));

						if (context instanceof ContactActivity) {
							((ContactActivity) context).finish();
						}
					} else {
						CommonOperation.showUserInfo(item.getEmployee()
								.getId(), getActivity());
					}
				}
			}
		};

		private OnClickListener clickMobile = new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.ToDial(getActivity(), (String) v.getTag());
			}
		};

		private static final int TYPE_STRUCT = 0;
		private static final int TYPE_USER = 1;

		@Override
		public int getItemViewType(int position) {
			// Struct rows and member rows use different layouts. Returning 0 or 1, within the 2
			// types declared below, lets ListView reuse each kind of view only for its own kind.
			BaseModel bm = baseModeList.get(position);
			if (bm instanceof Struct) {
				return TYPE_STRUCT;
			} else {
				if (bm instanceof MemberItem)
					return TYPE_USER;
			}
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public NodeAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 vhStruct = null;
			ViewHolder2 vhUser = null;
			int itemType = getItemViewType(position);
			if (convertView == null) {
				if (itemType == TYPE_STRUCT) {
					convertView = View.inflate(context,
							R.layout.item_node_org_struct, null);
					vhStruct = new ViewHolder1();
					vhStruct.tvName = (TextView) convertView
							.findViewById(R.id.tv_name);
					convertView.setTag(R.id.vh1, vhStruct);
				} else if (itemType == TYPE_USER) {
					convertView = View.inflate(context, R.layout.item_node_user,
							null);
					vhUser = new ViewHolder2();
					vhUser.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
					vhUser.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
					vhUser.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
					vhUser.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					vhUser.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
					vhUser.ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
					vhUser.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
					vhUser.tvOrigin = (TextView) convertView.findViewById(R.id.tv_origin);
					convertView.setTag(R.id.vh2, vhUser);
				}
			} else {
				if (itemType == TYPE_STRUCT) {
					vhStruct = (ViewHolder1) convertView.getTag(R.id.vh1);
				} else if (itemType == TYPE_USER) {
					vhUser = (ViewHolder2) convertView.getTag(R.id.vh2);
				}
			}
			if (itemType == TYPE_STRUCT) {
				Struct struct = (Struct) baseModeList.get(position);
				vhStruct.tvName.setText(struct.getName());
				convertView.setTag(R.id.cli1, struct);
				convertView.setOnClickListener(structClickListener);
			} else if (itemType == TYPE_USER) {
				MemberItem memberItem = (MemberItem) baseModeList.get(position);
				// Header rows and member rows share one layout and both are recycled, so each
				// branch resets visibility and background; without this a row would keep the
				// previous row's state.
				if (memberItem.isCategory()) {
					vhUser.tvCategoryModule.setVisibility(View.VISIBLE);
					vhUser.llMemberModule.setVisibility(View.GONE);
					// This one-character category name gets a longer label; other category names
					// are shown as they are.
					if (memberItem.getCategoryName().equals("未")) {
						vhUser.tvCategoryModule.setText("未登录");
					} else {
						vhUser.tvCategoryModule.setText(memberItem.getCategoryName());
					}
					convertView.setBackgroundResource(0);
				} else {
					vhUser.tvCode.setText(memberItem.getEmployee().getCode());
					vhUser.tvCategoryModule.setVisibility(View.GONE);
					vhUser.llMemberModule.setVisibility(View.VISIBLE);

					LoadImageUtil.loadImage(context, memberItem.getEmployee()
							.getUserface(), R.drawable.default_avatar,
							R.drawable.default_avatar, vhUser.ivAvatar);
					vhUser.tvName.setText(memberItem.getEmployee().getName());

					// The check mark follows the shared selection list, matched through indexOf
					// and therefore through MemberItem.equals.
					if (forChooseUser) {
						if (curSelMemberList.indexOf(memberItem) != -1) {
							vhUser.ivSelectedMark
									.setVisibility(View.VISIBLE);
						} else {
							vhUser.ivSelectedMark
									.setVisibility(View.GONE);
						}
					} else {
						vhUser.ivSelectedMark.setVisibility(View.GONE);
					}

					if (needShowCode) {

						vhUser.tvMobile.setVisibility(View.GONE);
						vhUser.tvOrigin.setVisibility(View.GONE);
					} else {
						vhUser.tvMobile.setVisibility(View.GONE);
						vhUser.tvOrigin.setVisibility(View.GONE);
					}
					convertView
							.setBackgroundResource(R.drawable.topic_item_selector);
				}
				// Header rows get the user click listener too; it ignores them.
				convertView.setTag(R.id.cli2, memberItem);
				convertView.setOnClickListener(userClickListener);
			}
			return convertView;
		}

		public void setNeedShowCode(boolean needShowCode) {
			this.needShowCode = needShowCode;
		}

		public void setContactMode(int contactMode) {
			this.contactMode = contactMode;
		}

		private class ViewHolder1 {
			private TextView tvName;
		}

		private class ViewHolder2 {
			TextView tvCategoryModule;
			LinearLayout llMemberModule;
			ImageView ivAvatar;
			TextView tvName;
			TextView tvCode;
			ImageView ivSelectedMark;
			TextView tvMobile;
			TextView tvOrigin;
		}
	}

	/**
	 * 当单击某个组结构时
	 */
	protected onClickStructListener onClickStructListener;

	/**
	 * Called when a struct row is tapped, with that Struct and the fragment's current type; the
	 * registered listener decides what happens next.
	 */
	public interface onClickStructListener {
		void onClickStruct(Struct struct, String type);
	}

	public void setOnClickStructListener(
			onClickStructListener onClickStructListener) {
		this.onClickStructListener = onClickStructListener;
	}
}

/*
 * Shows the current user's service accounts in an expandable list grouped by each account's type,
 * with a flat filtered list that replaces it while the search box holds text, and lets the user
 * subscribe or unsubscribe from each row. onCreate reads the show-all flag and app id from the
 * intent, and init starts one background fetch whose result fills allServingList. From that list
 * genGroupList builds the group names and genCurrentServingList fills one child list per group, in
 * that order, before the adapter is created. Subscribe and unsubscribe update the server and the
 * local DAOs, then post an event that this activity also handles to replace matching entries in
 * both the grouped and the search lists.
 */
package com.talnetec.immc.ui.message.serving;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号列表页面
 */
public class ServingListActivity extends BaseHeaderActivity implements
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {
	private ExpandableListView lv;
	/**
	 * One inner list per entry of groupList at the same index; it is created once and later only
	 * cleared and refilled, so the adapter keeps seeing the same outer object.
	 */
	private List<List<BaseModel>> curServingList; // 当前展示的服务号列表
	private List<String> groupList;

	private ServingExpandableAdapter adapter;
	private EditText edtSearch;
	private ListView forSearchLv;
	private List<BaseModel> forSearchServingList; // 搜索列表使用的List
	private ServingAdapter forSearchAdapter; // 搜索列表使用的Adapter
	/**
	 * Read from the "key_boolean" intent extra; when false, genCurrentServingList drops
	 * unsubscribed accounts.
	 */
	private boolean isShowAll = true; // 是否显示全部服务号，还是只显示已订阅的
	/**
	 * Starts empty so search before the fetch completes simply finds nothing; replaced wholesale
	 * by the fetch result.
	 */
	private List<BaseModel> allServingList = new ArrayList<BaseModel>();
	private String appId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serving_list_1);

		// Defaults to showing all accounts when the caller passes no flag.
		isShowAll = getIntent().getBooleanExtra("key_boolean", true);
		appId = getIntent().getStringExtra("app_id");
		setHeaderCenterTextRes(isShowAll ? R.string.all_serving
				: R.string.my_service);
		Drawable dright = getResources().getDrawable(
				R.drawable.show_category_arrow_selector);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
		// the arrow would have zero size.
		dright.setBounds(0, 0, dright.getMinimumWidth(),
				dright.getMinimumHeight());
		tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
		// Header clicks come back to onClick below, which opens the all/subscribed selector.
		tvHeaderCenter.setOnClickListener(this);
		init();
	}

	private void init() {
		lv = (ExpandableListView) findViewById(R.id.lv);
		lv.setOnGroupCollapseListener(this);
		lv.setOnGroupExpandListener(this);

		forSearchLv = (ListView) findViewById(R.id.mlv_serving);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		forSearchServingList = new ArrayList<BaseModel>();
		forSearchAdapter = new ServingAdapter(forSearchServingList, this);
		forSearchLv.setAdapter(forSearchAdapter);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke; an empty box switches back to the grouped list.
				search(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		getAllServing();
	}

	/**
	 * 搜索服务号
	 */
	private void search(String key) {
		if (!StringUtil.isEmpty(key)) {
			lv.setVisibility(View.GONE);
			forSearchLv.setVisibility(View.VISIBLE);

			forSearchServingList.clear();
			for (BaseModel bm : allServingList) {
				if (((Serving) bm).isMatchingSearchKey(key)) {
					forSearchServingList.add(bm);
				}
			}

			forSearchAdapter.notifyDataSetChanged();
		} else {
			lv.setVisibility(View.VISIBLE);
			forSearchLv.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取用户所有的服务号与其订阅状态
	 */
	private void getAllServing() {
		// The loading view passed in is handed to the task while the request runs; the result
		// becomes allServingList, the shared source for grouping and searching.
		new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				return ServingBiz.retrieveServings(
						App.getCurrentUser().getId(), true, 0, "",
						Integer.MAX_VALUE, appId, null);
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// The lists must be built before the adapter is created, because the adapter takes
				// references to groupList and curServingList.
				allServingList = result;
				genGroupList();
				genCurrentServingList();
				adapter = new ServingExpandableAdapter(ServingListActivity.this,
						groupList, curServingList);
				lv.setAdapter(adapter);

			}

		}.execute();
	}

	/**
	 * 获取服务号目录列表
	 */
	private void genGroupList() {
		groupList = new ArrayList<String>();
		for (BaseModel bm : allServingList) {
			String groupName = ((Serving) bm).getForType();
			if (groupList.indexOf(groupName) == -1) {
				groupList.add(groupName);
			}
		}
	}

	/**
	 * 创建当前展示的服务号列表
	 */
	private void genCurrentServingList() {
		if (curServingList == null) {
			curServingList = new ArrayList<List<BaseModel>>();
			for (int i = 0; i < groupList.size(); i++) {
				curServingList.add(new ArrayList<BaseModel>());
			}
		} else {
			// Reuse path: clears the existing inner lists so the adapter's reference to
			// curServingList stays valid across a mode switch.
			for (List<BaseModel> list : curServingList) {
				list.clear();
			}
		}

		for (BaseModel bm : allServingList) {
			Serving serving = (Serving) bm;
			if (!isShowAll && !serving.isSubscribed()) {
				continue;
			}

			int index = groupList.indexOf(serving.getForType());

			if (index != -1) {
				curServingList.get(index).add(serving);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_center:
			// The mode selector is ignored while a search is active, since the search list does
			// not follow isShowAll.
			if (!StringUtil.isEmpty(edtSearch.getText().toString())) {
				return;
			}

			showCategoryWindow(v);
			break;
		}
	}

	/**
	 * 弹出分类选择窗口
	 */
	private void showCategoryWindow(View view) {
		List<ActionItem> itemList = new ArrayList<ActionItem>();
		ActionItem item = new ActionItem(R.string.all_serving);
		item.setSelected(isShowAll);
		itemList.add(item);
		item = new ActionItem(R.string.my_service);
		item.setSelected(!isShowAll);
		itemList.add(item);

		new CommonCategoryWindow(this, itemList) {

			@Override
			public void onActionItemClick(int position) {
				// Picking the already active mode returns early, skipping the rebuild and refresh.
				switch (position) {
				case 0: // 显示全部
					if (!isShowAll) {
						isShowAll = true;
					} else {
						return;
					}
					break;

				case 1: // 显示已订阅
					if (isShowAll) {
						isShowAll = false;
					} else {
						return;
					}
					break;
				}

				setHeaderCenterTextRes(isShowAll ? R.string.all_serving
						: R.string.my_service);
				// Before the first fetch succeeds there is no adapter; only the flag and title
				// change, and the later fetch builds lists using the new flag.
				if (adapter == null) {
					return;
				}
				genGroupList();
				genCurrentServingList();
				adapter.notifyDataSetChanged();
			}

		}.show(view);
	}

	/**
	 * 服务号展示ExpandableListView对应的Adapter
	 */
	private class ServingExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;

		private List<String> groupList; // 组标记列表
		private List<List<BaseModel>> dataList; // 数据列表

		public ServingExpandableAdapter(Context context,
				List<String> groupList, List<List<BaseModel>> dataList) {
			super();
			this.context = context;
			this.groupList = groupList;
			this.dataList = dataList;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return dataList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, not account ids, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder gvh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_serving_group, null);
				gvh = new GroupViewHolder();
				gvh.ivArrow = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				gvh.tvGroupName = (TextView) convertView
						.findViewById(R.id.tv_group_name);
				convertView.setTag(gvh);
			} else {
				gvh = (GroupViewHolder) convertView.getTag();
			}

			String name = groupList.get(groupPosition);
			// Header text is the type name followed by its child count, e.g. "Gov(3)".
			gvh.tvGroupName.setText(name + "(" + dataList.get(groupPosition).size() + ")");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder cvh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_serving_1,
						null);
				cvh = new ChildViewHolder();
				cvh.ivServingLogo = (ImageView) convertView
						.findViewById(R.id.iv_serving_item_logo);
				cvh.tvServingName = (TextView) convertView
						.findViewById(R.id.tv_serving_name);
				cvh.tvSubCount = (TextView) convertView
						.findViewById(R.id.tv_sub_count);
				cvh.tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				cvh.btnServing = (Button) convertView
						.findViewById(R.id.btn_serving_item_state);
				convertView.setTag(cvh);
			} else {
				cvh = (ChildViewHolder) convertView.getTag();
			}

			final Serving serving = (Serving) dataList.get(groupPosition).get(
					childPosition);

			// Accounts without a logo get the default image set directly, so a recycled row never
			// keeps the previous row's picture.
			if (!StringUtil.isEmpty(serving.getLogo())) {
				LoadImageUtil.loadImage(context, serving.getLogo(),
						R.drawable.default_serving_logo,
						R.drawable.default_serving_logo, cvh.ivServingLogo);
			} else {
				cvh.ivServingLogo.setImageResource(R.drawable.default_serving_logo);
			}
			cvh.tvServingName.setText(serving.getName());
			cvh.tvOrgName.setText(serving.getOrgName());
			// The count is wrapped in a font tag so only the number is colored, followed by the
			// localized suffix string.
			cvh.tvSubCount.setText(Html.fromHtml("<font color='#a91000'>"
					+ serving.getSubCount() + "</font>"
					+ context.getString(R.string.person_sub)));

			// Visibility is set in both branches because rows are recycled; INVISIBLE keeps the
			// button's space so the layout does not shift for accounts that cannot be unfollowed.
			if (serving.isSubscribed()) {
				cvh.btnServing
						.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
				cvh.btnServing.setText(R.string.tuiding);
				if (!serving.canUnfollow()) {
					cvh.btnServing.setVisibility(View.INVISIBLE);
				} else {
					cvh.btnServing.setVisibility(View.VISIBLE);
				}
			} else {
				cvh.btnServing.setVisibility(View.VISIBLE);
				cvh.btnServing
						.setBackgroundResource(R.drawable.btn_subscribe_selector);
				cvh.btnServing.setText(R.string.dingyue);
			}

			cvh.btnServing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the subscribed flag at click time, so after a change and refresh the
					// same button performs the opposite action.
					if (serving.isSubscribed()) {
						unsubscribe(serving);
					} else {
						subscribe(serving);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Subscribed accounts open the message screen, others open the detail screen;
					// both receive the account under the "serving" extra.
					if (serving.isSubscribed()) {
						Intent intent = new Intent(context,
								ServingMessageActivity1.class);
						intent.putExtra("serving", serving);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								ServingDetailActivity.class);
						intent.putExtra("serving", serving);
						context.startActivity(intent);
					}
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable through the list; clicks are handled by the row's own
			// listener set above.
			return false;
		}

		/**
		 * If ServingBiz.subscribe throws, none of the in-memory or local changes below happen. On
		 * success the account object itself is changed in the background task, so every list
		 * holding it sees the new state.
		 */
		private void subscribe(final Serving serving) {
			new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {

				@Override
				protected ServingMessage doExecute() throws ZYException,
						BizFailure {
					int userId = App.getCurrentUser().getId();
					ServingDao servingDao = ServingDao.getInstance();
					ServingMessageDao servingMessageDao = ServingMessageDao
							.getInstance();
					int servingId = serving.getId();
					ServingMessage sm = ServingBiz.subscribe(serving.getId(),
							userId);
					serving.setSubscribed(true);
					serving.setSubCount(serving.getSubCount() + 1);
					// Marks one unread message for the welcome message returned by the server;
					// when that message is null, no message is stored and the modify time is left
					// unchanged.
					serving.setNewMessageCount(1);
					if (sm != null) {
						serving.setLastMessage(sm);
						serving.setModifyTime(sm.getMakeDate());
						servingMessageDao
								.insertOrUpdateServingMessage(sm, servingId);
					}

					// The account is saved locally only after the server call succeeds.
					servingDao.insertOrUpdateServing(serving);

					return sm;
				}

				@Override
				protected void onExecuteSucceeded(ServingMessage result) {
					EventBus.getDefault().post(
							new InsertOrUpdateServingAndServingMessageEvent(
									serving, null));
					notifyDataSetChanged();
				}

			}.execute();
		}

		/**
		 * Server first, then local messages, then the local account row; the in-memory flags
		 * change only in onExecuteSucceeded, so a failed request leaves the row showing
		 * "subscribed".
		 */
		private void unsubscribe(final Serving serving) {
			new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {

				@Override
				protected ServingMessage doExecute() throws ZYException,
						BizFailure {
					int userId = App.getCurrentUser().getId();
					ServingDao servingDao = ServingDao.getInstance();
					ServingMessageDao servingMessageDao = ServingMessageDao
							.getInstance();
					int servingId = serving.getId();

					ServingBiz.unSubscribe(serving.getId(), userId);
					servingMessageDao.deleteServingMessages(servingId);
					servingDao.deleteServing(servingId);

					return null;
				}

				@Override
				protected void onExecuteSucceeded(ServingMessage result) {
					serving.setSubscribed(false);
					// Mirrors the +1 done on subscribe, e.g. 12 subscribers become 11.
					serving.setSubCount(serving.getSubCount() - 1);

					EventBus.getDefault().post(
							new InsertOrUpdateServingAndServingMessageEvent(
									serving, null));
					notifyDataSetChanged();
				}

			}.execute();
		}

		private class GroupViewHolder {
			ImageView ivArrow; // 右箭头
			TextView tvGroupName; // 组名
		}

		private class ChildViewHolder {
			ImageView ivServingLogo = null;
			TextView tvServingName = null;
			TextView tvSubCount = null;
			TextView tvOrgName = null;
			Button btnServing = null;
		}

	}

	/**
	 * Expanding or collapsing a group hides the keyboard opened by the search box.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		SoftInputUtil.hideSoftKeyboard(edtSearch);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		SoftInputUtil.hideSoftKeyboard(edtSearch);
	}

	/**
	 * Runs on the main thread because it touches adapters. Entries are found with List.indexOf, so
	 * matching follows Serving's equals; the event's object replaces the matching element, and
	 * only the first grouped list with a match is updated.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateServingAndServingMessageEvent(
			InsertOrUpdateServingAndServingMessageEvent event) {
		Serving servingTemp = event.getServing();
		if (servingTemp != null) {
			if (forSearchServingList != null) {
				int index = forSearchServingList.indexOf(servingTemp);
				if (index != -1) {
					forSearchServingList.set(index, servingTemp);
					if (forSearchAdapter != null) {
						forSearchAdapter.notifyDataSetChanged();
					}
				}
			}

			for (List<BaseModel> list : curServingList) {
				int index = list.indexOf(servingTemp);
				if (index != -1) {
					list.set(index, servingTemp);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

}

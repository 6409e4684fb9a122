/*
 * Shows one level of an organisation tree as a selectable list for mass sending, with each row a
 * Struct from the fragment arguments. Tapping an unselected row whose user list is not loaded
 * starts a background fetch: getOrgMembers for org rows, getStructs for the rest. getStructs
 * either pushes a new instance of this fragment for the child level or, when there are no
 * children, stores the users on the row and marks it selected, as getOrgMembers does. A row that
 * already holds a user list toggles without refetching, and genSelectedStructList hands the
 * selected rows to the host.
 */
package com.talnetec.immc.ui.message.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.OrgStructBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.Node;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.StructUser;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.fragment.BaseFilterFragment;
import com.talnetec.immc.ui.message.mass_send.MassSendStuctActivity;
import com.talnetec.immc.ui.message.osr.OrgStructListView;

import java.util.ArrayList;
import java.util.List;

public class MassSendStructFragment extends BaseFilterFragment {

	private String type;
	private Struct struct;
	/**
	 * Rows of this level from the struct_list argument; the adapter and genSelectedStructList cast
	 * every element to Struct, so only Struct instances may be passed.
	 */
	private ArrayList<BaseModel> baseModeList;
	private SimpleLoadingView waitingView;
	private OrgStructListView lv;
	private NodeAdapter adapter;
	private BizDataAsyncTask<Node> getStructTask;
	private BizDataAsyncTask<List<OrgStructNode>> getOrgMembersTask;

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These argument keys match the bundle built in getStructs, so a drill-down fragment is
		// set up the same way as the first one.
		Bundle b = getArguments();
		type = b.getString("find_type");
		struct = (Struct) b.getSerializable("struct");
		baseModeList = (ArrayList<BaseModel>) b.getSerializable("struct_list");

		waitingView = (SimpleLoadingView) findViewById(SimpleLoadingView.ID);
		lv = (OrgStructListView) findViewById(R.id.lv);

		lv.setType(type);
		// struct is the parent of this level and may be absent, in which case the list view gets
		// no jid and non-org mode.
		lv.setOrg(struct == null ? false : struct.isOrg());
		lv.setJid(struct == null ? null : struct.getJid());

		adapter = new NodeAdapter(baseModeList, getActivity());
		lv.setAdapter(adapter);
	}

	private void getOrgMembers(final Struct struct) {
		getOrgMembersTask = new BizDataAsyncTask<List<OrgStructNode>>(
				waitingView) {

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// Department nodes are skipped, and each remaining employee becomes a StructUser
				// that carries only the user id. The current user is left out, so 5 employees
				// including oneself give the row 4 users.
				List<StructUser> userList = new ArrayList<StructUser>();
				for (OrgStructNode orgStructNode : result) {
					if (!orgStructNode.isDepartment()) {
						int uid = orgStructNode.getEmployee().getId();
						// 过滤掉自己
						if(uid != App.getCurrentUser().getId()){
							StructUser sUser = new StructUser();
							sUser.setUser(new User(orgStructNode.getEmployee()
									.getId()));
							userList.add(sUser);
						}
					}
				}
				// A non-null list lets a later tap toggle the row without another fetch and makes
				// the adapter show the count.
				struct.setUserList(userList);
				struct.setSelected(true);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				// The jid must parse as an integer, or Integer.valueOf throws
				// NumberFormatException. Two configured ids select friend lists instead of the
				// contact lookup.
				int orgId = Integer.valueOf(struct.getJid());
				int uid = App.getCurrentUser().getId();
				List<OrgStructNode> list = null;
				if (orgId == AppConfig.OFFICIAL_ORG_ID) {
					list = FriendsBiz.retrieveFollowedUsers(uid, true);
				} else if (orgId == AppConfig.MY_FOLLOWERS_ORG_ID) {
					list = new ArrayList<OrgStructNode>();
					List<Employee> emps = FriendsBiz
							.retrieveFollowersOther(App.getCurrentUser()
									.getId());
					for (Employee employee : emps) {
						list.add(new OrgStructNode(false, employee));
					}
				} else {
					list = WeiboBiz.retrieveContacts(orgId);
				}
				return list;
			}
		};
		getOrgMembersTask.execute();
	}

	private void getStructs(final Struct struct) {
		getStructTask = new BizDataAsyncTask<Node>(waitingView) {

			@Override
			protected void onExecuteSucceeded(Node result) {
				// Child structs take precedence: the row is not selected here. The next level
				// opens instead, and the user list is only stored when the node has no children.
				if (result.getStructList().size() > 0) {
					ArrayList<BaseModel> bms = new ArrayList<BaseModel>();
					bms.addAll(result.getStructList());
					Bundle bundle = new Bundle();
					bundle.putString("find_type", type);
					bundle.putSerializable("struct", struct);
					bundle.putSerializable("struct_list", bms);
					// 跳转到下一层
					if (getActivity() == null) {
						return;
					}
					((MassSendStuctActivity) getActivity()).showNextFragment(
							bundle, new MassSendStructFragment());
				} else {
					struct.setUserList(result.getUserList());
					struct.setSelected(true);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected Node doExecute() throws ZYException, BizFailure {
				return OrgStructBiz.find(struct == null ? null : struct
						.getJid(), type, true);
			}
		};
		getStructTask.execute();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_mass_send_struct;
	}

	/**
	 * Every row gets the current type, but only selected rows are returned, and their user lists
	 * are cleared. This changes the shared Struct objects, so such a row fetches again when it is
	 * deselected and tapped.
	 */
	public ArrayList<Struct> genSelectedStructList() {
		ArrayList<Struct> structList = new ArrayList<Struct>();
		for (BaseModel baseModel : baseModeList) {
			Struct struct = (Struct) baseModel;
			struct.setType(type);
			if (struct.isSelected()) {
				struct.setUserList(null);
				structList.add(struct);
			}
		}
		return structList;
	}

	public class NodeAdapter extends ZYAdapter {

		private OnClickListener structClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Struct struct = (Struct) view.getTag(R.id.cli1);
				// A tap on a selected row only deselects it and keeps its user list, so selecting
				// it again needs no fetch.
				if (struct.isSelected()) {
					struct.setSelected(false);
					adapter.notifyDataSetChanged();
					return;
				}
				if (struct.getUserList() == null) {
					if (struct.isOrg()) {
						getOrgMembers(struct);
					} else {
						getStructs(struct);
					}
				} else {
					struct.setSelected(true);
					adapter.notifyDataSetChanged();
				}
			}
		};

		public NodeAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 vhStruct = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_mass_send_struct, null);
				vhStruct = new ViewHolder1();
				vhStruct.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				vhStruct.ivMark = (ImageView) convertView
						.findViewById(R.id.iv_selected_mark);
				vhStruct.tvInitedCount = (TextView) convertView
						.findViewById(R.id.tv_inited_count);
				convertView.setTag(R.id.vh1, vhStruct);
			} else {
				vhStruct = (ViewHolder1) convertView.getTag(R.id.vh1);
			}

			Struct struct = (Struct) baseModeList.get(position);
			vhStruct.tvName.setText(struct.getName());
			if (struct.isSelected()) {
				vhStruct.ivMark.setVisibility(View.VISIBLE);
			} else {
				vhStruct.ivMark.setVisibility(View.GONE);
			}
			// A null list means the members were never fetched, so the count is hidden; an empty
			// loaded list still shows 0.
			List<StructUser> userList = struct.getUserList();
			if (userList == null) {
				vhStruct.tvInitedCount.setVisibility(View.GONE);
			} else {
				vhStruct.tvInitedCount.setVisibility(View.VISIBLE);
				vhStruct.tvInitedCount.setText(context.getString(
						R.string.login_count, userList.size()));
			}

			// The row's Struct is kept under a tag key separate from the view holder, so the
			// shared click listener can read it back.
			convertView.setTag(R.id.cli1, struct);
			convertView.setOnClickListener(structClickListener);
			return convertView;
		}

		private class ViewHolder1 {
			private TextView tvName;
			private ImageView ivMark;
			private TextView tvInitedCount;
		}
	}
}

/*
 * An expandable list adapter that shows named groups of live rooms, each room with a join or leave
 * button and a tap that opens it. groupList and dataList are parallel: group i takes its title
 * from groupList and its rooms from dataList at the same index, so dataList needs an entry for
 * every group. A button click checks the room's join state and either asks for confirmation and
 * calls leaveCourse, or calls joinCourse, on a BizDataAsyncTask, then updates the state held in
 * the LiveRoom and redraws. A row tap opens the recording screen for the room's creator and the
 * player for anyone else.
 */
package com.talnetec.immc.ui.home.app;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity2;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity1;

import java.util.List;

public class LiveRoomExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupList;
    private List<List<BaseModel>> dataList;
    /**
     * Loading view handed to each join or leave task; it is null until setSimpleLoadingView is
     * called.
     */
    private SimpleLoadingView waitingView;

    public LiveRoomExpandableAdapter(Context context, List<String> groupList,
	    List<List<BaseModel>> dataList) {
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
	// IDs repeat across groups because only the child position is used; hasStableIds returns false
	// accordingly.
	return childPosition;
    }

    @Override
    public boolean hasStableIds() {
	return false;
    }

    private class GroupViewHolder {
	ImageView ivArrow;
	TextView tvGroupName;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
	    View convertView, ViewGroup parent) {
	// Reuses the holder stored on a recycled view, so findViewById runs only when a view is first
	// inflated.
	GroupViewHolder gvh = null;
	if (convertView == null) {
	    convertView = View.inflate(context, R.layout.item_serving_group,
		    null);
	    gvh = new GroupViewHolder();
	    gvh.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
	    gvh.tvGroupName = (TextView) convertView
		    .findViewById(R.id.tv_group_name);
	    convertView.setTag(gvh);
	} else {
	    gvh = (GroupViewHolder) convertView.getTag();
	}

	String name = groupList.get(groupPosition);
	// The title carries the room count: a group named Math with 3 rooms reads "Math(3)". ivArrow
	// is looked up but not updated here.
	gvh.tvGroupName.setText(name + "(" + dataList.get(groupPosition).size()
		+ ")");
	return convertView;
    }

    private View.OnClickListener cliStateBtn = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // The button's plain tag holds its LiveRoom, set in getChildView.
	    LiveRoom lr = (LiveRoom) v.getTag();
	    // Only joined (1) and not joined (0) react: joined asks for confirmation before leaving,
	    // not joined joins directly, and pending approval (2) or any other state does nothing.
	    int state = lr.getJoinState();
	    // 1 已加入, 0 未加入
	    if (state == 1) {
		exit(lr);
	    } else if (state == 0) {
		add(lr);
	    }
	}
    };

    private View.OnClickListener cliConvertView = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    LiveRoom lr = (LiveRoom) v
		    .getTag(R.string.convertview_clicklistener_tag);
	    // The room's creator opens the recording activity and every other user opens the player;
	    // both receive the room as the "live_room" extra.
	    if (lr.getCreator().getId() == App.getCurrentUser().getId()) {
		Intent i = new Intent(context, LiveVideoRecordActivity1.class);
		i.putExtra("live_room", lr);
		context.startActivity(i);
	    } else {
		Intent i = new Intent(context, LiveVideoPlayActivity2.class);
		i.putExtra("live_room", lr);
		context.startActivity(i);
	    }
	}
    };

    @Override
    public View getChildView(int groupPosition, int childPosition,
	    boolean isLastChild, View convertView, ViewGroup parent) {
	ChildViewHolder cvh = null;
	if (convertView == null) {
	    convertView = View.inflate(context, R.layout.item_group_list, null);
	    cvh = new ChildViewHolder();
	    cvh.ivLogo = (ImageView) convertView
		    .findViewById(R.id.iv_group_item_logo);
	    cvh.tvName = (TextView) convertView
		    .findViewById(R.id.tv_group_name);
	    cvh.tvMemberCount = (TextView) convertView
		    .findViewById(R.id.tv_member_count);

	    cvh.tvCreatorName = (TextView) convertView
		    .findViewById(R.id.tv_creator_name);

	    cvh.btnState = (Button) convertView
		    .findViewById(R.id.btn_group_item_state);

	    // Keyed tags are used because the row view holds two values: this holder and the LiveRoom
	    // read by cliConvertView.
	    convertView.setTag(R.string.convertview_viewholder_tag, cvh);
	} else {
	    cvh = (ChildViewHolder) convertView
		    .getTag(R.string.convertview_viewholder_tag);
	}

	LiveRoom lr = (LiveRoom) dataList.get(groupPosition).get(childPosition);
	LoadImageUtil.loadImage(context, lr.getCover(),
		R.drawable.default_serving_logo,
		R.drawable.default_serving_logo, cvh.ivLogo);
	cvh.tvName.setText(lr.getName());
	// Html.fromHtml renders the count in a dark red font, followed by the localized person label.
	cvh.tvMemberCount.setText(Html.fromHtml("<font color='#a91000'>"
		+ lr.getMemberCount() + "</font>" + context.getString(R.string.person)));
	cvh.tvCreatorName.setText(context.getString(R.string.creator_format, lr
		.getCreator().getUserName()));
	int state = lr.getJoinState();
	cvh.btnState.setVisibility(View.VISIBLE);
	// 1 已加入, 0 未加入, 2 审核中
	if (state == 1) {
	    cvh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
	    cvh.btnState.setText(R.string.exit_group);
	} else if (state == 0) {
	    cvh.btnState.setBackgroundResource(R.drawable.btn_subscribe_selector);
	    cvh.btnState.setText(R.string.join_group);
	} else if (state == 2) {
	    cvh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_nor);
	    cvh.btnState.setText(R.string.approving);
	} else {
	    cvh.btnState.setVisibility(View.INVISIBLE);
	}
	// Tags and listeners are set on every bind, so a recycled view acts on the room it now shows
	// rather than the one it showed before.
	cvh.btnState.setTag(lr);
	cvh.btnState.setOnClickListener(cliStateBtn);
	convertView.setTag(R.string.convertview_clicklistener_tag, lr);
	convertView.setOnClickListener(cliConvertView);
	return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	// Returning false keeps the list from treating child rows as selectable; taps are handled by
	// each row's own cliConvertView listener.
	return false;
    }

    private class ChildViewHolder {
	ImageView ivLogo;
	TextView tvName;
	TextView tvCreatorName;
	TextView tvMemberCount;
	Button btnState;
    }

    private final void exit(final LiveRoom org) {
	// The leave request only runs once the user confirms the prompt.
	new PromptOkCancel(context) {
	    @Override
	    protected void onOk() {
		doExitGroup(org);
	    }
	}.show(R.string.prompt, R.string.confirm_exit_group);
    }

    private void doExitGroup(final LiveRoom org) {
	new BizDataAsyncTask<Boolean>(waitingView) {

	    @Override
	    protected Boolean doExecute() throws ZYException, BizFailure {
		return TeachingBiz.leaveCourse(org.getId());
	    }

	    @Override
	    protected void onExecuteSucceeded(Boolean result) {
		// The state is set to not joined only when the server returns true, but the list is
		// redrawn either way.
		if (result) {
		    org.setJoinState(0);
		}
		notifyDataSetChanged();
	    }

	}.execute();
    }

    private final void add(final LiveRoom lr) {
	new BizDataAsyncTask<Boolean>(waitingView) {

	    @Override
	    protected Boolean doExecute() throws ZYException, BizFailure {
		// Unlike leaving, joining sends the request without a confirmation prompt.
		return TeachingBiz.joinCourse(lr.getId());
	    }

	    @Override
	    protected void onExecuteSucceeded(Boolean result) {
		if (result) {
		    // Moves the room to joined (1) on success, so its button switches to leave on redraw.
		    lr.setJoinState(1);
		}
		notifyDataSetChanged();
	    }

	}.execute();
    }

    public void setSimpleLoadingView(SimpleLoadingView waitingView) {
	this.waitingView = waitingView;
    }

}

/*
 * A ZYAdapter that draws a flat list of live rooms in the same row layout as the expandable
 * adapter, each with a join or leave button and a tap that opens the room's player. Rows come from
 * baseModelList, and each must be a LiveRoom. A button click reads the join state and either asks
 * for confirmation and calls leaveCourse, or calls joinCourse, on a BizDataAsyncTask using the
 * adapter's loading view. On a true result the LiveRoom's state is updated and the list redrawn.
 */
package com.talnetec.immc.ui.home.app;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity2;

import java.util.List;

public class TeachingSpaceAdapter extends ZYAdapter {

    public TeachingSpaceAdapter(List<BaseModel> baseModels, Context context) {
	super(baseModels, context);
    }

    private class Holder {
	ImageView ivLogo;
	TextView tvName;
	TextView tvCreatorName;
	TextView tvMemberCount;
	Button btnState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// The holder is stored under a keyed tag because the row view also carries its LiveRoom under
	// a second key for cliConvertView.
	Holder vh = null;
	if (convertView == null) {
	    convertView = View.inflate(context, R.layout.item_group_list, null);
	    vh = new Holder();
	    vh.ivLogo = (ImageView) convertView
		    .findViewById(R.id.iv_group_item_logo);
	    vh.tvName = (TextView) convertView
		    .findViewById(R.id.tv_group_name);
	    vh.tvMemberCount = (TextView) convertView
		    .findViewById(R.id.tv_member_count);
	    
	    vh.tvCreatorName = (TextView) convertView
		    .findViewById(R.id.tv_creator_name);
	    
	    vh.btnState = (Button) convertView
		    .findViewById(R.id.btn_group_item_state);
	    
	    convertView.setTag(R.string.convertview_viewholder_tag, vh);
	} else {
	    vh = (Holder) convertView
		    .getTag(R.string.convertview_viewholder_tag);
	}

	// Any row model that is not a LiveRoom throws ClassCastException here.
	LiveRoom lr = (LiveRoom) baseModelList.get(position);
	LoadImageUtil.loadImage(context, lr.getCover(),
		R.drawable.default_group_logo, R.drawable.default_group_logo,
		vh.ivLogo);
	vh.tvName.setText(lr.getName());
	vh.tvMemberCount.setText(Html.fromHtml("<font color='#a91000'>"
		+ lr.getMemberCount() + "</font>" + context.getString(R.string.person)));
	vh.tvCreatorName.setText(context.getString(R.string.creator_format, lr
		.getCreator().getUserName()));
	// 1 shows leave, 0 shows join, 2 shows the approving label, and any other value hides the
	// button but keeps its space.
	int state = lr.getJoinState();
	vh.btnState.setVisibility(View.VISIBLE);
	// 1 已加入, 0 未加入, 2 审核中
	if (state == 1) {
	    vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
	    vh.btnState.setText(R.string.exit_group);
	} else if (state == 0) {
	    vh.btnState.setBackgroundResource(R.drawable.btn_subscribe_selector);
	    vh.btnState.setText(R.string.join_group);
	} else if (state == 2) {
	    vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_nor);
	    vh.btnState.setText(R.string.approving);
	} else {
	    vh.btnState.setVisibility(View.INVISIBLE);
	}
	// Rebound on every call, so a recycled row never acts on the room it showed before.
	vh.btnState.setTag(lr);
	vh.btnState.setOnClickListener(cliStateBtn);
	convertView.setTag(R.string.convertview_clicklistener_tag, lr);
	convertView.setOnClickListener(cliConvertView);
	return convertView;
    }

    private View.OnClickListener cliStateBtn = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    LiveRoom lr = (LiveRoom) v.getTag();
	    // Only joined (1) and not joined (0) react; pending approval (2) and other states ignore
	    // the click.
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
	    // Every room opens the player whoever created it, with the room passed as the "live_room"
	    // extra.
	    Intent i = new Intent(context, LiveVideoPlayActivity2.class);
	    i.putExtra("live_room", lr);
	    context.startActivity(i);
	}
    };

    private final void exit(final LiveRoom org) {
	// Leaving waits for the user to confirm; onOk starts the request.
	new PromptOkCancel(context) {
	    @Override
	    protected void onOk() {
		doExitGroup(org);
	    }
	}.show(R.string.prompt, R.string.confirm_exit_group);
    }

    private void doExitGroup(final LiveRoom org) {
	new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {

	    @Override
	    protected Boolean doExecute() throws ZYException, BizFailure {
		return TeachingBiz.leaveCourse(org.getId());
	    }

	    @Override
	    protected void onExecuteSucceeded(Boolean result) {
		// The state change and the redraw happen only for a true result; a false result leaves the
		// row as it was.
		if (result) {
		    org.setJoinState(0);
		    notifyDataSetChanged();
		}
	    }

	}.execute();
    }

    private final void add(final LiveRoom org) {
	new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {

	    @Override
	    protected Boolean doExecute() throws ZYException, BizFailure {
		return TeachingBiz.joinCourse(org.getId());
	    }

	    @Override
	    protected void onExecuteSucceeded(Boolean result) {
		if (result) {
		    // Marks the room joined (1), so the next bind shows the leave button.
		    org.setJoinState(1);
		    notifyDataSetChanged();
		}
	    }

	}.execute();
    }
}

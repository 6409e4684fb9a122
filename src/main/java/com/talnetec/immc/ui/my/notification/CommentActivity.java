/*
 * Comment screen with two tabs, one for post comments and one for app comments, each with its own
 * list view, list and adapter. Tab clicks go through onClick to switchTab, which creates a tab's
 * list and adapter the first time that tab is shown and then swaps which list is visible. Both tab
 * badges are drawn from PollHelper's shared NewMessageCount, first in init and again on every
 * UpdateNewMessageCountEvent, which the list views post after a refresh of their newest items.
 */
package com.talnetec.immc.ui.my.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * [评论我的]界面，分微博评论和应用评论两个标签
 */
public class CommentActivity extends BaseSensorHeaderActivity {

	/**
	 * These lists and adapters stay null until their tab is first opened; switchTab uses the null
	 * check to decide whether to create them.
	 */
	private List<BaseModel> appCommentList;
	private AppCommentListView lvAppComment;
	private AppCommentAdapter appCommentAdapter;
	private LinearLayout llTabWeibo, llTabApp;

	private TextView tvWeiboCommentCount, tvAppCommentCount;

	private List<BaseModel> wbCommentList;
	private WeiboCommentListView lvWbComment;
	private WeiboCommentAdapter wbCommentAdapter;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		setHeaderCenterTextRes(R.string.comment);
		init();
	}

	private void init() {
		llTabWeibo = (LinearLayout) findViewById(R.id.ll_tab_weibo_comment);
		llTabApp = (LinearLayout) findViewById(R.id.ll_tab_app_comment);

		lvWbComment = (WeiboCommentListView) findViewById(R.id.lv_wb_comment);
		lvAppComment = (AppCommentListView) findViewById(R.id.lv_app_comment);

		tvWeiboCommentCount = (TextView) findViewById(R.id.tv_weibo_comment_count);
		tvAppCommentCount = (TextView) findViewById(R.id.tv_app_comment_count);

		// The activity itself is the listener; its onClick override sends both tab ids to
		// switchTab.
		llTabWeibo.setOnClickListener(this);
		llTabApp.setOnClickListener(this);

		// Badges are drawn once at start, then kept current by the event handler below.
		setCommentCountView();

		// The post-comment tab is opened first, so only that adapter exists until the user taps
		// the app tab.
		switchTab(R.id.ll_tab_weibo_comment);
	}

	private void setCommentCountView() {
		NewMessageCount newMsgCount = PollHelper.getInstance()
				.getNewMessageCount();

		// 设置微博评论数量的显示
		if (newMsgCount.getWeiboCommentCount() > 0) {
			tvWeiboCommentCount.setVisibility(View.VISIBLE);
			tvWeiboCommentCount.setText(StringUtil
					.genNewMsgCountString(newMsgCount.getWeiboCommentCount()));
		} else {
			tvWeiboCommentCount.setVisibility(View.GONE);
		}

		// 设置app评论数的显示
		if (newMsgCount.getAppCommentCount() > 0) {
			tvAppCommentCount.setVisibility(View.VISIBLE);
			tvAppCommentCount.setText(StringUtil
					.genNewMsgCountString(newMsgCount.getAppCommentCount()));
		} else {
			tvAppCommentCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so any clicks the base header handles still work.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_tab_weibo_comment:
		case R.id.ll_tab_app_comment:
			switchTab(v.getId());
			break;
		default:
			break;
		}
	}

	private void switchTab(int tabID) {
		switch (tabID) {
		case R.id.ll_tab_weibo_comment:
			// Lazy set-up: the adapter is bound only once, so switching back and forth keeps the
			// already loaded rows.
			if (wbCommentList == null) {
				wbCommentList = new ArrayList<BaseModel>();
				wbCommentAdapter = new WeiboCommentAdapter(wbCommentList, this);
				lvWbComment.setAdapter(wbCommentAdapter);
			}
			// The selected state on the tab layouts marks which tab is active, and the lists are
			// toggled so only one is visible at a time.
			llTabWeibo.setSelected(true);
			llTabApp.setSelected(false);
			lvWbComment.setVisibility(View.VISIBLE);
			lvAppComment.setVisibility(View.GONE);
			break;
		case R.id.ll_tab_app_comment:
			if (appCommentList == null) {
				appCommentList = new ArrayList<BaseModel>();
				appCommentAdapter = new AppCommentAdapter(appCommentList, this);
				lvAppComment.setAdapter(appCommentAdapter);
			}
			llTabWeibo.setSelected(false);
			llTabApp.setSelected(true);
			lvWbComment.setVisibility(View.GONE);
			lvAppComment.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread because it changes views; it redraws both badges from the shared
	 * counts, whichever list posted the event.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
		setCommentCountView();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

}

/*
 * Shows the details of one Serving passed in the launching Intent and lets the user subscribe or
 * unsubscribe from the header's right button. onCreate reads the Serving, init binds the views and
 * the notification switch, and setServingData fills them from the Serving's fields. Each
 * subscription change runs in a BizDataAsyncTask that calls ServingBiz, updates the shared serving
 * field and the ServingDao and ServingMessageDao tables, then posts an
 * InsertOrUpdateServingAndServingMessageEvent. Because the activity registers with EventBus, it
 * receives that event too and redraws itself from the event's Serving.
 */
package com.talnetec.immc.ui.message.serving;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 服务号详情
 */

public class ServingDetailActivity extends
		com.talnetec.immc.ui.BaseHeaderActivity {
	/**
	 * Serving shown by this screen. It is set from the Intent, changed by the tasks, and replaced
	 * when a matching event arrives.
	 */
	private Serving serving;
	private ImageView mIvLogo;
	private TextView mTvServingName;
	private TextView mTvServingCreatorClickable;
	private TextView mTvServingSchoole;
	private TextView mTvServingContent;
	private LinearLayout mLlOperation;

	/**
	 * Holds only the most recently started task, so onDestroy can cancel it. Each header click
	 * replaces it.
	 */
	private BizDataAsyncTask<ServingMessage> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serving_detail);
		setHeaderCenterTextRes(R.string.serving_detail);
		// The "serving" extra must be present, because init and setServingData dereference it at
		// once. A missing extra ends in a NullPointerException.
		serving = (Serving) getIntent().getSerializableExtra("serving");
		init();
		setServingData();

	}

	private final void init() {
		// The header text follows the current state: tuiding when subscribed, dingyue otherwise. A
		// subscribed Serving that cannot be unfollowed gets no header button at all.
		if (serving.isSubscribed()) {
			setHeaderRightTextRes(R.string.tuiding);
			if (!serving.canUnfollow()) {// 不能退订
				tvHeaderRight.setVisibility(View.GONE);
			}
		} else {
			setHeaderRightTextRes(R.string.dingyue);
		}

		mIvLogo = (ImageView) findViewById(R.id.iv_serving_detail_logo);
		mTvServingName = (TextView) findViewById(R.id.tv_serving_detail_name);
		mTvServingCreatorClickable = (TextView) findViewById(R.id.tv_serving_master_clickable);
		mTvServingSchoole = (TextView) findViewById(R.id.tv_serving_schoole);
		mTvServingContent = (TextView) findViewById(R.id.tv_serving_detail_content);
		// The activity itself is the listener, so clicks reach onClick, which opens the creator's
		// user info.
		mTvServingCreatorClickable.setOnClickListener(this);
		mLlOperation = (LinearLayout) findViewById(R.id.ll_operation);

		SwitchButton swNoticeNewSm = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
		// The notify flag is stored per Serving id. setChecked runs before the listener is
		// attached, so seeding the switch neither saves the flag nor posts an event.
		boolean noticeSwitch = AppLocalCache.getServingIfNotify(serving
				.getId());
		swNoticeNewSm.setChecked(noticeSwitch);
		swNoticeNewSm
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 保存服务号开关
						AppLocalCache
								.saveServingIfNotify(serving.getId(), isChecked);
						EventBus.getDefault().post(
								new OnCachedMessageDraftEvent());
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_serving_master_clickable:
			CommonOperation.showUserInfo(serving.getMakerId(), this);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the action from the current subscribed flag, which the tasks flip only after their
	 * server call returns.
	 */
	@Override
	protected void onClickHeaderRight() {
		if (serving.isSubscribed()) {
			unsubscribe();
		} else {
			subscribe();
		}
	}

	private void subscribe() {
		task = new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {

			@Override
			protected ServingMessage doExecute() throws ZYException,
					BizFailure {
				int userId = App.getCurrentUser().getId();
				ServingDao servingDao = ServingDao.getInstance();
				ServingMessageDao servingMessageDao = ServingMessageDao
						.getInstance();

				int servingId = serving.getId();
				// The server call runs first. If it throws ZYException or BizFailure, the local
				// flags, counters and tables below stay untouched.
				ServingMessage sm = ServingBiz.subscribe(serving.getId(),
						userId);

				serving.setSubscribed(true);
				serving.setSubCount(serving.getSubCount() + 1);
				// The new message count is set to 1 rather than incremented, whether or not the
				// server returned a message.
				serving.setNewMessageCount(1);

				// A null message leaves the last message and modify time as they were and stores
				// nothing in the message table.
				if (sm != null) {
					serving.setLastMessage(sm);
					serving.setModifyTime(sm.getMakeDate());
					// 将服务号消息存入服务号消息数据库
					servingMessageDao.insertOrUpdateServingMessage(sm,
							servingId);
				}

				// 将订阅完的服务号存入服务号数据库
				servingDao.insertOrUpdateServing(serving);

				return sm;
			}

			@Override
			protected void onExecuteSucceeded(ServingMessage result) {
				// The event carries the updated serving. This activity's own subscriber picks it
				// up and calls setServingData to redraw the header and the operation row.
				EventBus.getDefault()
						.post(new InsertOrUpdateServingAndServingMessageEvent(
								serving, null));
			}
		};

		task.execute();
	}

	private void unsubscribe() {
		task = new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {

			@Override
			protected ServingMessage doExecute() throws ZYException,
					BizFailure {
				int userId = App.getCurrentUser().getId();

				ServingDao servingDao = ServingDao.getInstance();
				ServingMessageDao servingMessageDao = ServingMessageDao
						.getInstance();

				int servingId = serving.getId();
				// As in subscribe, a failure here skips the deletes and the flag and count
				// changes.
				ServingBiz.unSubscribe(serving.getId(), userId);

				// 将取消订阅的服务号消息删除
				servingMessageDao.deleteServingMessages(servingId);

				// 将取消订阅的服务号删除
				servingDao.deleteServing(servingId);

				serving.setSubscribed(false);
				serving.setSubCount(serving.getSubCount() - 1);

				// Unsubscribe has no message to return, so the result is always null.
				return null;
			}

			@Override
			protected void onExecuteSucceeded(ServingMessage result) {
				EventBus.getDefault()
						.post(new InsertOrUpdateServingAndServingMessageEvent(
								serving, null));
			}
		};
		task.execute();
	}

	private final void setServingData() {
		if (serving.isSubscribed()) {
			tvHeaderRight.setText(R.string.tuiding);
			if (!serving.canUnfollow()) {// 不能退订
				tvHeaderRight.setVisibility(View.GONE);
			}
			mLlOperation.setVisibility(View.VISIBLE);
		} else {
			tvHeaderRight.setText(R.string.dingyue);
			// INVISIBLE keeps the operation row's space in the layout, so the rest of the page
			// does not shift when the subscription changes.
			mLlOperation.setVisibility(View.INVISIBLE);
		}

		LoadImageUtil.loadImage(this, serving.getLogo(),
				R.drawable.default_serving_logo,
				R.drawable.default_serving_logo, mIvLogo);
		mTvServingName.setText(serving.getName());
		mTvServingContent.setText(getString(R.string.serving_content)
				+ serving.getRemark());
		mTvServingSchoole.setText(getString(R.string.schoole)
				+ serving.getOrgName());

		// A Serving with id 1 hides the creator link, but its text is still set below.
		if (serving.getId() == 1) {
			mTvServingCreatorClickable.setVisibility(View.GONE);
		}
		mTvServingCreatorClickable.setText(getString(R.string.creator)
				+ serving.getMakerName());
	}

	@Override
	protected boolean needRegisterEventBus() {
		// Registering lets onInsertOrUpdateServingAndServingMessageEvent receive the events posted
		// by this screen's own tasks.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateServingAndServingMessageEvent(
			InsertOrUpdateServingAndServingMessageEvent event) {
		Serving servingTemp = event.getServing();
		// Events with a null Serving are ignored. An event is applied only when its Serving equals
		// the shown one; the shown object is then replaced by the event's and the views are
		// refilled.
		if (servingTemp != null && serving.equals(servingTemp)) {
			serving = servingTemp;
			setServingData();
		}
	}

}

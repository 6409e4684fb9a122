/*
 * Shows the details of one classroom received as the serializable extra "classroom" and lets the
 * user join or leave it from the header's right button. A per-classroom switch stores whether new
 * messages should notify, using AppLocalCache. Join and leave tasks mirror the adapter's tasks and
 * post InsertOrUpdateClassroomAndClassroomMessageEvent when they finish. The activity listens for
 * that same event and redraws itself from it, since its success callbacks do not touch the views
 * directly.
 */
package com.talnetec.immc.ui.message.classroom;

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
import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.local.data.ClassroomMessageDao;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ClassroomDetailActivity extends BaseHeaderActivity {

	private LinearLayout mLlOperation;
	/**
	 * This is a deserialized copy of the classroom, not the instance in the list screen, which is
	 * why updates arrive through the event.
	 */
	private Classroom serving;
	private TextView mTvServingContent;


	private ImageView mIvLogo;
	private TextView mTvServingName;
	private TextView mTvServingCreatorClickable;
	private TextView mTvServingSchoole;

	/**
	 * Holds only the latest task so onDestroy can cancel it; starting another task replaces the
	 * reference.
	 */
	private BizDataAsyncTask<ClassroomMessage> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serving_detail);
		setHeaderCenterTextRes(R.string.classroom_detail);
		serving = (Classroom) getIntent().getSerializableExtra("classroom");
		init();
		setServingData();
	}

	private final void init() {
		if (serving.isSubscribed()) {
			setHeaderRightTextRes(R.string.exit_classroom);
		} else {
			setHeaderRightTextRes(R.string.join_classroom);
		}

		mIvLogo = (ImageView) findViewById(R.id.iv_serving_detail_logo);
		mTvServingName = (TextView) findViewById(R.id.tv_serving_detail_name);
		mTvServingCreatorClickable = (TextView) findViewById(R.id.tv_serving_master_clickable);
		mTvServingSchoole = (TextView) findViewById(R.id.tv_serving_schoole);
		mTvServingContent = (TextView) findViewById(R.id.tv_serving_detail_content);

		mTvServingCreatorClickable.setOnClickListener(this);

		mLlOperation = (LinearLayout) findViewById(R.id.ll_operation);
		SwitchButton swNoticeNewSm = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
		// The switch is set from the cached value before the listener is attached, so this initial
		// setChecked does not write back to the cache.
		boolean noticeSwitch = AppLocalCache.getClassroomIfNotify(serving
				.getId());
		swNoticeNewSm.setChecked(noticeSwitch);
		swNoticeNewSm
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle saves the choice for this classroom id right away and posts
						// OnCachedMessageDraftEvent to subscribers.
						AppLocalCache.saveClassroomIfNotify(serving.getId(),
								isChecked);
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
			// Opens the profile of the classroom's creator from the maker id.
			CommonOperation.showUserInfo(serving.getMakerId(), this);
			break;
		}
	}

	@Override
	protected void onClickHeaderRight() {
		// The current subscribed flag decides the action, so repeated taps alternate after each
		// task completes and the event redraws the header.
		if (serving.isSubscribed()) {
			unsubscribe();
		} else {
			subscribe();
		}
	}

	// Subscribe
	private void subscribe() {
		task = new BizDataAsyncTask<ClassroomMessage>(getSimpleLoadingView()) {

			@Override
			protected ClassroomMessage doExecute() throws ZYException,
					BizFailure {

				int userId = App.getCurrentUser().getId();
				int servingId = serving.getId();
				// A failure here ends doExecute before any local change, so the header and counts
				// stay as they were.
				ClassroomMessage sm = ClassroomBiz.subscribe(serving.getId(),
						userId);
				serving.setSubscribed(true);
				serving.setSubCount(serving.getSubCount() + 1);
				serving.setNewMessageCount(1);
				if (sm != null) {
					serving.setLastMessage(sm);
					serving.setModifyTime(sm.getMakeDate());
					ClassroomMessageDao.getInstance()
							.insertOrUpdateServingMessage(sm, servingId);
				}
				ClassroomDao.getInstance().insertOrUpdateServing(serving);
				return sm;
			}

			@Override
			protected void onExecuteSucceeded(ClassroomMessage result) {
				// The view refreshes only because this activity is registered on the bus and
				// receives its own event.
				EventBus.getDefault()
						.post(new InsertOrUpdateClassroomAndClassroomMessageEvent(
								serving, null));
			}

		};
		task.execute();
	}

	// Unsubscribe
	private void unsubscribe() {
		task = new BizDataAsyncTask<ClassroomMessage>(getSimpleLoadingView()) {

			@Override
			protected ClassroomMessage doExecute() throws ZYException,
					BizFailure {

				int userId = App.getCurrentUser().getId();
				int servingId = serving.getId();
				// Local messages and the stored classroom are removed only after the server
				// accepts the leave request.
				ClassroomBiz.unSubscribe(serving.getId(), userId);
				ClassroomMessageDao.getInstance().deleteServingMessages(
						servingId);
				ClassroomDao.getInstance().deleteServing(servingId);
				serving.setSubscribed(false);
				serving.setSubCount(serving.getSubCount() - 1);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(ClassroomMessage result) {
				EventBus.getDefault()
						.post(new InsertOrUpdateClassroomAndClassroomMessageEvent(
								serving, null));
			}

		};
		task.execute();
	}

	private final void setServingData() {
		// The operation panel, including the notify switch, is shown only for subscribed
		// classrooms; INVISIBLE keeps its space in the layout.
		if (serving.isSubscribed()) {
			tvHeaderRight.setText(R.string.exit_classroom);
			mLlOperation.setVisibility(View.VISIBLE);
		} else {
			tvHeaderRight.setText(R.string.join_classroom);
			mLlOperation.setVisibility(View.INVISIBLE);
		}
		LoadImageUtil.loadImage(this, serving.getLogo(),
				R.drawable.default_serving_logo,
				R.drawable.default_serving_logo, mIvLogo);
		mTvServingName.setText(serving.getName());
		// Each field is a localized label string followed by the raw value, so a null remark or
		// name is appended as text.
		mTvServingContent.setText(getString(R.string.classroom_content)
				+ serving.getRemark());

		mTvServingSchoole.setText(getString(R.string.schoole)
				+ serving.getOrgName());
		mTvServingCreatorClickable.setText(getString(R.string.creator)
                + serving.getMakerName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task is null when no join or leave was started, hence the check; cancel(true) allows
		// interrupting a running task.
		if (task != null)
			task.cancel(true);
	}

	// Classroom/serving message update event
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateAndClassromMessageEvent(
			InsertOrUpdateClassroomAndClassroomMessageEvent event) {
		// Events without a classroom are ignored.
		Classroom classroomTemp = event.getClassroom();
		if (classroomTemp == null)
			return;
		// Matching depends on Classroom.equals, since the event usually carries a different
		// instance than this activity's copy.
		if (serving.equals(classroomTemp)) {
			// Adopts the event's instance so later joins and leaves change the newest state.
			serving = classroomTemp;
			setServingData();
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
}

/*
 * Settings screen for one relation, with a member preview grid, a new-message notification switch
 * and a button that clears the relation's stored messages. onCreate reads the relation from the
 * intent and wires the views. It then fetches the first 19 members in a background task and builds
 * the grid adapter once they arrive. A failed fetch shows an error prompt whose reload retries.
 * Clearing asks for confirmation, deletes the messages locally and then posts a
 * ClearRelationMsgEvent. The switch saves its state per relation id and posts a toggle event.
 * onDestroy cancels both tasks.
 */
package com.talnetec.immc.ui.message.osr;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.OneStepRelationMessageDao;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ClearRelationMsgEvent;
import com.talnetec.immc.ui.message.event.OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OneStepRelationMembersActivity extends BaseHeaderActivity {

	/**
	 * Used both as the fetch size and as the adapter's pageMaxCount, so a full page of 19 members
	 * makes the grid add its "more" cell as the 20th.
	 */
	private static final int LOAD_MEMBER_COUNT = 19;

	private GridView gvOneStepMembers;
	private LoadingView promptView;
	private OneStepRelationMemberAdapter adapter;

	private BizDataAsyncTask<Void> getOneStepRelationMembersTask;
	private BizDataAsyncTask<Void> clearOneStepRelationMessageTask;
	
	private OneStepRelation relation;
	private List<User> oneStepRelationMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_step_relation_members);
		// init runs first because initViews and the fetch both read the relation it loads.
		init();
		initViews();
		getOneStepRelationMembers();
	}

	private void init() {
		relation = (OneStepRelation) getIntent().getSerializableExtra("one_step_relation");
		// The relation extra has to be present, since its name becomes the header text.
		setHeaderCenterTextStr(relation.getName());
	}

	private void initViews() {
		gvOneStepMembers = (GridView) findViewById(R.id.gv_one_step_members);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		promptView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				// Hides the error prompt before retrying, so it only reappears if the retry also
				// fails.
				promptView.hide();
				getOneStepRelationMembers();
			}
		});
		findViewById(R.id.tv_clean_one_step_message).setOnClickListener(this);
		
		SwitchButton swNoticeNewPl = (SwitchButton) findViewById(R.id.switch_new_msg_notice);
		final boolean noticeSwitch = AppLocalCache.getOneStepRelationIfNotify(relation.getId());
		// The saved state is applied before the listener is attached, so this initial setChecked
		// neither re-saves the value nor posts an event.
		swNoticeNewPl.setChecked(noticeSwitch);
		swNoticeNewPl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppLocalCache.saveOneStepRelationIfNotify(relation.getId(), isChecked);
				EventBus.getDefault().post(new OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent());
			}
		});
	}

	private void getOneStepRelationMembers() {
		getOneStepRelationMembersTask = new BizDataAsyncTask<Void>(
				getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Always page 1; the result is kept in a field so onExecuteSucceeded can hand it
				// to the adapter.
				oneStepRelationMembers = OneStepRelationBiz
						.getOneStepRelationMembers(relation.getId(),relation.getName(),
								LOAD_MEMBER_COUNT, 1);
				return null;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A false result means the fetch did not succeed, so the prompt shows its error
				// state and offers the reload above.
				if(!result){
					promptView.showForError();
				}else{
					promptView.hide();
				}
			}
			@Override
			protected void onExecuteSucceeded(Void result) {

				// A new adapter is built for each successful fetch, so a reload replaces the grid
				// contents rather than adding to them.
				adapter = new OneStepRelationMemberAdapter(
						OneStepRelationMembersActivity.this,
						oneStepRelationMembers, LOAD_MEMBER_COUNT, relation);
				gvOneStepMembers.setAdapter(adapter);
			}
		};
		getOneStepRelationMembersTask.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_clean_one_step_message:
			clearOneStepReltionMessage();
			break;
		}
	}

	private void clearOneStepReltionMessage() {
		// Nothing is deleted unless the user confirms in this dialog.
		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				doClearOneStepReltionMessage();
			}
		}.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);
	}

	private void doClearOneStepReltionMessage() {

		clearOneStepRelationMessageTask = new BizDataAsyncTask<Void>(
				getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Only this relation's messages are deleted.
				OneStepRelationMessageDao.getInstance()
						.deleteOneStepRelationMessages(relation.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Posted only after the delete succeeds, carrying the relation that was cleared.
				EventBus.getDefault().post(new ClearRelationMsgEvent(relation));
			}
		};
		clearOneStepRelationMessageTask.execute();
	}
	
	
	@Override
	protected void onDestroy() {
		// Each task stays null until it is first started, hence the checks; both are anonymous
		// inner classes holding this activity's views, so they are cancelled when it is destroyed.
		if(getOneStepRelationMembersTask != null)
			getOneStepRelationMembersTask.cancel(true);
		if(clearOneStepRelationMessageTask != null)
			clearOneStepRelationMessageTask.cancel(true);
		super.onDestroy();
	}
	
}

/*
 * Shows the notices screen. On create it loads notices in the background behind the simple loading
 * view, then binds them to the list through a NotificationAdapter. Once loaded, it updates the
 * group message, follow and app message counts in the shared poll state and posts an event so
 * other screens redisplay them.
 */
package com.talnetec.immc.ui.my.notification;

import android.os.Bundle;
import android.widget.ListView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NotificationActivity extends BaseHeaderActivity{
	
	/**
	 * The list, its data and its adapter are all set together in the success callback and stay
	 * null until the load succeeds.
	 */
	private ListView lvNotify;
	private List<BaseModel> noticeList;
	private NotificationAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification); 
		setHeaderCenterTextRes(R.string.notification);
		lvNotify = (ListView) findViewById(R.id.lv_notification);
		
		new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
			
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return WeiboBiz.retrieveNotices();
			}
			
			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				noticeList = result;
				adapter = new NotificationAdapter(noticeList,NotificationActivity.this);
				lvNotify.setAdapter(adapter);
				
				// The counts are updated before the event is posted, so its receivers read the new
				// values.
				NewMessageCount counter = PollHelper.getInstance().getNewMessageCount();
				counter.updateCommonGroupMsgCount();
				counter.updateFollowMsgCount();
				counter.updateAppMessageCount();
				
				EventBus.getDefault().post(new UpdateNewMessageCountEvent());
			}
		}.execute();
	}

}

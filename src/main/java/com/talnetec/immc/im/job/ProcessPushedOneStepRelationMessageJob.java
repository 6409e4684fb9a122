package com.talnetec.immc.im.job;

import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.OneStepRelationDao;
import com.talnetec.immc.local.data.OneStepRelationMessageDao;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;

import de.greenrobot.event.EventBus;

public class ProcessPushedOneStepRelationMessageJob extends BaseProcessPushedMsgJob {

	private static final long serialVersionUID = 1L;
	private OneStepRelationMessage msg;

	public ProcessPushedOneStepRelationMessageJob(OneStepRelationMessage msg, String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_one_step_relation_message_job", type, notificationEnable, soundEnable);
		this.msg = msg;
	}

	@Override
	public void onAdded() {
		super.onAdded();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	public void onRun() throws Throwable {
		
		IMRelatedActivityStatus ias = 
				IMRelatedActivityStatusManager.getInstance().getOneStepRelationStatus();
		OneStepRelationMessageDao msgDao = OneStepRelationMessageDao.getInstance();
		
		// 添加到sqlite
		msgDao.insertOrUpdateOneStepRelationMessage(msg);		

		OneStepRelationDao msgGroupDao = OneStepRelationDao.getInstance();
		
		OneStepRelation msgGroup = msgGroupDao.getPlMsgByGroupId(msg.getRelationId());
		if (ias.isOpen() && ias.getCurGroupId().equals(msgGroup.getId())) { // 当前正显示的群聊Activity
			msgGroup.setNewMessageCount(0);
		} else {
			msgGroup.setNewMessageCount(msgGroup.getNewMessageCount() + 1);			
		}
		msgGroup.setLatestMessage(msg);
		msgGroupDao.insertOrUpdateOneRelatioon(msgGroup);
		
		EventBus.getDefault().post(
				new InsertOrUpdateOneStepRelationAndMessageEvent(msgGroup, msg));
		if (AppLocalCache.getGlobalMessageIfNotify() && 
				AppLocalCache.getOneStepRelationIfNotify(msg.getRelationId())) {
			EventBus.getDefault().post(
					new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.ONE_STEP_RELATION, msg, notificationEnable, soundEnable));
		}
	}
	
}

package com.talnetec.immc.im.job;

import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 处理服务器推送的服务号消息
 */
public class ProcessPushedServingMsgJob extends BaseProcessPushedMsgJob {

	private static final long serialVersionUID = 1L;
	private List<ServingMessage> smList;
	private int servingId;

	public ProcessPushedServingMsgJob(String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_servingMsg_job", type, notificationEnable, soundEnable);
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
		IMRelatedActivityStatus ias = IMRelatedActivityStatusManager.getInstance().getServingStatus();

		ServingDao servingDao = ServingDao.getInstance();
		ServingMessageDao smDao = ServingMessageDao.getInstance();

		/* 如果群消息集合不为空 */
		if (smList != null && smList.size() > 0) {
			smDao.insertOrUpdateServingMessages(smList, servingId);
		}

		Serving serving;
		int unreadServingMsgCount;

		serving = servingDao.getServingById(servingId);

		if (serving == null) {
			unreadServingMsgCount = 0;
		} else {
			unreadServingMsgCount = serving.getNewMessageCount();
		}

		/* 如果是更新服务号(新增或者修改) */
		if (type.equals("update_service")) {
			serving = ServingBiz.retrieveServingById(servingId);
		} else {
			if (serving == null) { // 如果本地不具有该数据，就通过服务器获取
				serving = ServingBiz.retrieveServingById(servingId);
			}
		}
		if (smList != null && smList.size() > 0) {
			serving.setLastMessage(smList.get(smList.size() - 1));
			serving.setNewMessageCount(smList.size() + unreadServingMsgCount);
		} else {
			if (serving.getLastMessage() == null) {
				serving.setLastMessage(smDao.getLastServingMessage(servingId));
			}
			serving.setNewMessageCount(unreadServingMsgCount);
		}

		if (ias.isOpen() && ias.getCurGroupId().equals(servingId + "")) { // 当前正显示的群聊Activity
			serving.setNewMessageCount(0);
		}
		servingDao.insertOrUpdateServing(serving);

		EventBus.getDefault().post(
				new InsertOrUpdateServingAndServingMessageEvent(serving, smList)
						.setServingParamsHasChanged(type.equals("update_service")));
		if (serving.getId() == 1) {
			MessageNotificationManager.getInstance().vibrate();
		}
		if (!type.equals("update_service")) {
			// 是否需要提示
			if (AppLocalCache.getGlobalMessageIfNotify() && AppLocalCache.getServingIfNotify(servingId)) {
				EventBus.getDefault().post(
						new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.SERVING, smList, 
								notificationEnable, soundEnable));
			}
		}

	}

	public void setSmList(List<ServingMessage> smList) {
		this.smList = smList;
	}

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}
	
}

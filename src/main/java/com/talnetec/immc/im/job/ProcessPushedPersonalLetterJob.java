package com.talnetec.immc.im.job;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理服务器推送的新私信
 */
public class ProcessPushedPersonalLetterJob extends BaseProcessPushedMsgJob {

	private static final long serialVersionUID = 1L;
	private PersonalLetter pl;
	private long withdrawMessageId;
	private long withdrawListId;

	public ProcessPushedPersonalLetterJob(PersonalLetter pl, String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_personalLetter_job", type, notificationEnable, soundEnable);
		this.pl = pl;
	}

	public ProcessPushedPersonalLetterJob(long withdrawMessageId,
			long withdrawlistId, String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_personalLetter_job", type, notificationEnable, soundEnable);
		this.withdrawMessageId = withdrawMessageId;
		this.withdrawListId = withdrawlistId;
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
		PLMsgDao plMsgDao = PLMsgDao.getInstance();
		PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

		if (pl == null) { // 消息被撤回
			PersonalLetter withdrawPl = plMsgDao
					.getPersonalLetterById(withdrawMessageId);
			if (withdrawPl != null) {
				withdrawPl.setWithdraw(true);
				plMsgDao.insertOrUpdatePersonlLetter(withdrawPl);
				PLMessage withdrawPlGroup = plMsgGroupDao
						.getPlMsgByGroupId((int)withdrawListId);
				if (withdrawPlGroup != null) {
					PersonalLetter latestPl = plMsgDao
							.getLatestPersonalLetterByGroupId((int)withdrawListId);
					if (latestPl != null) {
						if (latestPl.equals(withdrawPl)) {
							withdrawPlGroup.setLastMessage(withdrawPl);
							plMsgGroupDao
									.insertOrUpdateOnePlMsgGroup(withdrawPlGroup);
						} else { // 如果不相等则说明有在被撤回以后又有新消息插入，此时仅仅修改PlMsgGroup的最后一条消息为latestPl
							withdrawPlGroup.setLastMessage(latestPl);
						}
					}

					EventBus.getDefault().post(
							new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
									withdrawPlGroup, withdrawPl));

				}
			}
		} else {
			IMRelatedActivityStatus ias = IMRelatedActivityStatusManager
					.getInstance().getPersonalLetterStatus();
			// 添加到sqlite
			plMsgDao.insertOrUpdatePersonlLetter(pl);

			PLMessage plMsg = plMsgGroupDao.getPlMsgByGroupId(pl.getListId());
			/* 标识是否是成员有变化的情况 */
			boolean memberChanged = false;
			if (plMsg != null) { // 如果在本地存在
				if (pl.getType() == 2) { // 如果是给群组添加了新成员
					int unreadPlCount = plMsg.getNewMessageCount();
					plMsg = PersonalLetterBiz.getPlMessageById(pl.getListId());
					plMsg.setNewMessageCount(unreadPlCount);		
					memberChanged = true;
				} else if (pl.getType() == 3) { // 如果成员主动退出了群聊
					ArrayList<User> memberList = plMsg.getMemberList();
					User currentUser = App.getCurrentUser();
					memberList.remove(currentUser);
					plMsg.setMemberList(memberList);
					plMsg.setMemberIds(genMemberIdsByUnderline(memberList));
					memberChanged = true;
				} else {
					if(ias.isOpen() && ias.getCurGroupId().equals(plMsg.getGroupId() + "")) { // 当前正显示的群聊Activity
						plMsg.setNewMessageCount(0);
					} else { // 正常情况
						plMsg.setNewMessageCount(plMsg.getNewMessageCount() + 1);
					}	
				}
			} else { // 如果本地不具有这条数据，就通过服务器获取
				try {
					plMsg = PersonalLetterBiz.getPlMessageById(pl.getListId());
					plMsg.setNewMessageCount(1);
				} catch (Exception e) {
					App.Logger.e(group, "", e);
					/*
					 * 发生异常意味着此用户把接到的要加入群聊或者被踢出群的某条消息撤销了
					 * 直接忽略该条消息
					 */
					return;
				}
			}
			/* 对于plMsg的设置，到这为止已经确保plMsg有了正确的值 */
			plMsg.setLastMessage(pl);
			plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plMsg);

			// 让消息Fragment通知用户有来自新群组的消息或者有新的回复
			EventBus.getDefault().post(
					new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMsg, pl)
							.setExtraAction(
									memberChanged ? ExtraAction.PL_GROUP_CHANGE_MEMBER
											: null));

			// 是否需要提示
			if (AppLocalCache.getGlobalMessageIfNotify()
					&& AppLocalCache.getPlMessageIfNotify(pl.getListId())) {
				EventBus.getDefault()
						.post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.PL, pl,
								notificationEnable, soundEnable));
			}
		}
	}

	private String genMemberIdsByUnderline(List<User> memberList) {
		Collections.sort(memberList, new Comparator<User>() {

			@Override
			public int compare(User u1, User u2) {
				return Long.valueOf(u1.getId()).compareTo(Long.valueOf(u2.getId()));
			}
		});

		String result = "";
		for (User user : memberList) {
			result += "_" + user.getId();
		}
		return result.substring(1);
	}

}

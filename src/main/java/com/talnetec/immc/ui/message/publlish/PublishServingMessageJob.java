/*
 * Background job that publishes one serving message. It saves the serving and its pending message
 * locally, uploads the attached pictures and calls ServingBiz.publish. On success it stores the
 * server's returned message list in place of the pending one; on failure it marks the message
 * status 1. Both paths save to the database and post an
 * InsertOrUpdateServingAndServingMessageEvent. setServing and setServingMessage must be called
 * before the job runs.
 */
package com.talnetec.immc.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishServingMessageJob extends BaseJob {
	private static final long serialVersionUID = 1L;
	private ServingDao servingDao = ServingDao.getInstance();
	private ServingMessageDao servingMessageDao = ServingMessageDao.getInstance();

	private Serving serving;
	private ServingMessage servingMessage;

	public PublishServingMessageJob(String groupID) {
		super(groupID);
	}

	public PublishServingMessageJob() {
		this("publish_servingMessage_job");
	}

	@Override
	public void onAdded() {
		super.onAdded();
		App.Logger.e(this.group, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {

		try {
			// 获取本地最新一条消息
			ServingMessage latestSm = servingMessageDao
					.getLastServingMessage(serving.getId());
			// Example: the last stored message has makeDate 2000 and this one has 2000, so it
			// becomes 2005 and stays last. With none stored the bound is 0.
			long latestSmMtime = (latestSm == null) ? 0 : latestSm.getMakeDate();
			// 如果最新消息发布时间大于当前消息时间，则将当前消息发布时间设置为最新消息发布时间+5秒，以保证当前消息为最后一条消息
			if (servingMessage.getMakeDate() <= latestSmMtime) {
				servingMessage.setMakeDate(latestSmMtime + 5);
			}
			// 插入到数据库
			servingDao.insertOrUpdateServing(serving);
			servingMessageDao.insertOrUpdateServingMessage(servingMessage,
					serving.getId());

			String targetPicJsonArray = genTargetPicJsonArrayStr(servingMessage
					.getAttachPics());
			List<ServingMessage> smList = ServingBiz.publish(serving.getId(),
					serving.getOrgId(), servingMessage.getContent(),
					targetPicJsonArray);

			// Only type 0 entries are treated as the message just sent. They get the pending
			// message's cacheId and status 0.
			for (ServingMessage sm : smList) {
				if (sm.getType() == 0) {
					// 此消息是刚刚发出去的消息，所以设置上次发布时的cacheId
					sm.setCacheId(servingMessage.getCacheId());
					sm.setSendStatus(0);
				}
			}

			// The last returned element becomes the summary. An empty list makes get(-1) throw,
			// and the catch below handles that.
			serving.setLastMessage(smList.get(smList.size() - 1));
			// 更新数据库
			servingDao.insertOrUpdateServing(serving);
			servingMessageDao.insertOrUpdateServingMessages(smList,
					serving.getId());

			EventBus.getDefault().post(
					new InsertOrUpdateServingAndServingMessageEvent(serving,
							smList));
		} catch (Exception e) {
			// Failure path: the pending message is marked status 1, becomes the summary, is saved
			// and is posted as a one-item list.
			App.Logger.e("", "", e);
			servingMessage.setSendStatus(1);
			serving.setLastMessage(servingMessage);

			// 更新数据库
			servingDao.insertOrUpdateServing(serving);
			servingMessageDao.insertOrUpdateServingMessage(servingMessage,
					serving.getId());

			List<ServingMessage> sms = new ArrayList<ServingMessage>();
			sms.add(servingMessage);
			EventBus.getDefault().post(
					new InsertOrUpdateServingAndServingMessageEvent(serving,
							sms));
		}
	}

	/**
	 * 将附图路径上传并转化为用于发送的图片json字符串
	 * 
	 * @param attachPics
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	private String genTargetPicJsonArrayStr(List<AttachPic> attachPics)
			throws BizFailure, ZYException {
		// Null or empty input yields "[]".
		if (attachPics == null || attachPics.size() == 0) {
			return "[]";
		}
		String targetPicJsonArray = "[";
		for (AttachPic attachPic : attachPics) {
			String picPath = attachPic.getPicUrl();
			// Pictures that already have JSON from an earlier attempt skip the upload.
			if (attachPic.getJsonString() == null) {
				// 如果没有上传过图片则上传图片
				if (picPath.startsWith(LoadImageUtil.PREFIX_FILE)) {
					picPath = picPath.replace(LoadImageUtil.PREFIX_FILE, "");
				}
				attachPic.setJsonString(WeiboBiz.uploadPic(new File(picPath))
						.getJsonString());
			}
			targetPicJsonArray += attachPic.getJsonString() + ",";
		}
		// Removes the trailing comma. For example, "[a,b," becomes "[a,b]".
		if (targetPicJsonArray.length() > 1)
			targetPicJsonArray = targetPicJsonArray.substring(0,
					targetPicJsonArray.length() - 1);
		targetPicJsonArray += "]";
		return targetPicJsonArray;
	}

	public void setServing(Serving serving) {
		this.serving = serving;
	}

	public void setServingMessage(ServingMessage servingMessage) {
		this.servingMessage = servingMessage;
	}

}

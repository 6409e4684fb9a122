/*
 * Builds a serving message from the edit box text or the picked images and queues a
 * PublishServingMessageJob for it. It then posts an event so the message shows at once with
 * pending status 2. setServing and setEdtContent must be called before publish. Passing an
 * existing message resends it after a confirmation prompt, reusing its fields and leaving the
 * input untouched.
 */
package com.talnetec.immc.ui.message.publlish;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PublishServingMessageHelper {

	private Serving serving;
	private EditText edtContent;
	/**
	 * Images picked for the next message. The list is cleared after a first-time send or when the
	 * network is unavailable.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	private Context context;

	public PublishServingMessageHelper(Context context) {
		this.context = context;
	}

	public void publish() {
		publish(null);
	}

	/**
	 * 
	 * @param sm
	 *            如果sm!=null,则视为重新发送消息
	 */
	public void publish(final ServingMessage sm) {
		// 检测网络连接状态
		if (!NetworkDetector.isNetworkAvailable(context)) {
			// With no network, the picked images are discarded but the typed text stays.
			App.Logger.t(context, R.string.network_not_available);
			addedTempImagelist.clear();
			return;
		}

		// A resend waits for the user to confirm, while a new message is sent at once.
		if (sm != null) {
			new PromptOkCancel(context) {
				@Override
				protected void onOk() {
					doPubllish(sm);
				}
			}.show(R.string.prompt, R.string.confirm_resend_message);
		} else {
			doPubllish(sm);
		}
	}

	private void doPubllish(ServingMessage sm) {
		// 隐藏软键盘
		SoftInputUtil.hideSoftKeyboard(edtContent);
		PublishServingMessageJob job = new PublishServingMessageJob();
		boolean isResend = sm != null;
		if (sm == null) { // 首次发送消息
			sm = new ServingMessage();
			// One generated id serves as both id and cacheId. PublishServingMessageJob copies this
			// cacheId onto the server's copy of the message.
			int smId = StringUtil.genMinusUniqueId();
			sm.setId(smId);
			sm.setCacheId(smId);
			sm.setServingId(serving.getId());
			sm.setType(0);

			User user = App.getCurrentUser();
			sm.setMaker(user.getId());
			sm.setMakerName(user.getUserName());
			sm.setMakerFace(user.getFace());

			// 秒级时间戳
			sm.setMakeDate(System.currentTimeMillis() / 1000);

			// 如果有图片
			if (addedTempImagelist.size() > 0) {
				sm.setAttachPics(genAttachPics());
				sm.setContent(context.getString(R.string.pic));
			} else {
				sm.setContent(edtContent.getText().toString().trim());
			}
		}

		// Status 2 is set for new messages and resends alike. The job later sets it to 0 on
		// success or 1 on failure.
		sm.setSendStatus(2);
		// 更新消息列表摘要
		serving.setLastMessage(sm);
		// Seconds, the same unit as makeDate.
		serving.setModifyTime(System.currentTimeMillis() / 1000);

		job.setServing(serving);
		job.setServingMessage(sm);

		// The id returned by addJob is stored on the message.
		sm.setJobId(JobManagerHolder.getInstance().getPublishServingMessageJobManager()
				.addJob(job));

		List<ServingMessage> sms = new ArrayList<ServingMessage>();
		sms.add(sm);
		EventBus.getDefault().post(
				new InsertOrUpdateServingAndServingMessageEvent(serving, sms));

		// A resend keeps the current input and images.
		if (!isResend) {
			edtContent.setText("");
			addedTempImagelist.clear();
		}
	}

	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> pictures = new ArrayList<AttachPic>();
		for (IImage ati : addedTempImagelist) {
			String path = ati.getDisplayPath();
			// Each display path fills all three AttachPic constructor arguments.
			pictures.add(new AttachPic(path, path, path));
		}
		return pictures;
	}

	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}

	public void setServing(Serving serving) {
		this.serving = serving;
	}

	public void setAddedTempImagelist(ArrayList<IImage> addedTempImagelist) {
		this.addedTempImagelist = addedTempImagelist;
	}

	public ArrayList<IImage> getAddedTempImagelist() {
		return addedTempImagelist;
	}

}

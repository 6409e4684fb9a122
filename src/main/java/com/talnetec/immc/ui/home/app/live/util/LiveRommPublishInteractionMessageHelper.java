/*
 * Publishes a viewer's interaction message to a live room through TeachingBiz and reports the
 * result as EventBus events. uploadVideo uploads a video first; on success it stores the returned
 * attachment in videoFile and calls publish(null) to send it. publish clears videoFile, so a video
 * goes out with at most one message. The room id and loading view must be set before either call.
 * Images, audio, the reply message and the input view are only held through setters and getters.
 */
package com.talnetec.immc.ui.home.app.live.util;

import android.app.Activity;
import android.content.Context;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import com.google.gson.GsonBuilder;

import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.OnPublishLiveInteractionMessageNgEvent;
import com.talnetec.immc.jobs.event.OnPublishLiveInteractionMessageOkEvent;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.LiveInteractionMessage;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.widget.LiveRoomWatchInputView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LiveRommPublishInteractionMessageHelper {

	private SimpleLoadingView waitingView; // dialog
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>(); // 临时图片列表，内存里
	private BizDataAsyncTask<AttachVideo> uploadVideoTask;
	private Context context;
	private ZYAudio audioFile;
	private AttachVideo videoFile;
	private String liveRoomId;
	private LiveRoomWatchInputView inputView;
	private LiveInteractionMessage replayMsg;
	
	public LiveRommPublishInteractionMessageHelper(Context context) {
		this.context = context;
	}
	
	public void publish(String messageContent) {
		// Text is sent as the message, with the uploaded video once; the server's answer reaches
		// the screens as the Ok event, a failure as the Ng event.
		final LiveInteractionMessage sending = new LiveInteractionMessage();
		sending.setContent(messageContent);
		// Serialized as a one-element JSON array holding only @Expose fields, or null when no
		// video is attached.
		final String videoJson = videoFile == null ? null : new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().create().toJson(Collections.singletonList(videoFile));
		// Cleared before the task runs, so a later publish does not resend the video even if this
		// call fails.
		videoFile = null;
		new BizDataAsyncTask<LiveInteractionMessage>(waitingView) {
			@Override
			protected LiveInteractionMessage doExecute() throws ZYException, BizFailure {
				// liveRoomId must be decimal integer text, because it is parsed here on the task's
				// worker side.
				return TeachingBiz.publishWeibo(Integer.parseInt(liveRoomId), messageContent, null, null, null, null, videoJson);
			}

			@Override
			protected void onExecuteSucceeded(LiveInteractionMessage result) {
				EventBus.getDefault().post(new OnPublishLiveInteractionMessageOkEvent(result));
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				// The base failure handling runs before the Ng event is posted.
				super.onExecuteFailure(failure);
				EventBus.getDefault().post(new OnPublishLiveInteractionMessageNgEvent(sending));
			}
		}.execute();
	}

	


	/**
	 * 获取要上传的附加图片路径集
	 */
	private ArrayList<AttachPic> genMemAttachPics() {
		// Each temporary image's display path is used for all three AttachPic paths; an empty list
		// yields an empty result.
		ArrayList<AttachPic> list = new ArrayList<AttachPic>();
		for (IImage ati : addedTempImagelist) {
			String imgPath = ati.getDisplayPath();
			list.add(new AttachPic(imgPath, imgPath, imgPath));
		}
		return list;
	}

	/**
	 * 上传视频
	 * @param video
	 */
	public void uploadVideo(final String thumbPath, final File video) {
		// The keyboard stays hidden while the upload runs and is shown again in onPostExecute;
		// context must be an Activity, or the casts fail.
		uploadVideoTask = new BizDataAsyncTask<AttachVideo>(waitingView) {
			@Override
			protected void onPreExecute() {
				SoftInputUtil.setSoftInputAlwaysHidden((Activity)context);
				super.onPreExecute();
			}
			
			@Override
			protected AttachVideo doExecute()
					throws ZYException, BizFailure {
				return TeachingBiz.uploadVedio(video, liveRoomId);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				SoftInputUtil.setSoftInputAlwaysVisiable((Activity)context);
				// Dropping the reference after completion lets a later upload replace the task
				// cleanly.
				uploadVideoTask = null;
			}

			@Override
			protected void onExecuteSucceeded(AttachVideo result) {
				//设置视频缩略图URL
				result.setImageUrl(thumbPath);
				result.setTempLocalPath(video.getAbsolutePath());
				videoFile = result;
				// Sends the video as a message with null text content.
				LiveRommPublishInteractionMessageHelper.this.publish(null);
			}
		};
		
		uploadVideoTask.execute();
	}
	
	
	public ArrayList<IImage> getAddedTempImagelist() {
		return addedTempImagelist;
	}

	public void setAddedTempImagelist(ArrayList<IImage> addedTempImagelist) {
		// Stores the caller's list itself, so later changes the caller makes to that list show up
		// here.
		this.addedTempImagelist = addedTempImagelist;
	}


	public AttachVideo getVideoFile() {
		return videoFile;
	}


	public void setVideoFile(AttachVideo videoFile) {
		this.videoFile = videoFile;
	}


	public LiveInteractionMessage getReplayMsg() {
		return replayMsg;
	}


	public void setReplayMsg(LiveInteractionMessage replayMsg) {
		this.replayMsg = replayMsg;
	}


	public ZYAudio getAudioFile() {
		return audioFile;
	}


	public void setAudioFile(ZYAudio audioFile) {
		this.audioFile = audioFile;
	}

	public void setSimpleLoadingView(SimpleLoadingView waitingView) {
		this.waitingView = waitingView;
	}
	
	public void setLiveRoomId(String id) {
		this.liveRoomId = id;
	}
	
	public void setInputView(LiveRoomWatchInputView inputView) {
		this.inputView = inputView;
	}
}

package com.talnetec.immc.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.util.audio.ZYAudio.AudioStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音频播放器
 *
 */
public class ZYAudioPlayer {

	// 当前播放的音频状态监听，当下载或播放结束时会被回调
	private static OnAudioStatusChangeListener curAudioStatusChangeLis;

	private static MediaPlayer mediaPlayer;

	private static ZYAudio curAudio;
	
	private static ZYAudioPlayer instance;
	
	private static int streamType = AudioManager.STREAM_MUSIC;


	private ZYAudioPlayer() {
	}
	
	public static ZYAudioPlayer getInstance() {
		if (instance == null) {
			instance = new ZYAudioPlayer();
		}
		return instance;
	}
	
	public void manageAudio(ZYAudio audio, OnAudioStatusChangeListener onAudioStatusChangeLis) {
		if (curAudio == null) {   //当前没有播放其他音频
			curAudio = audio;
			curAudioStatusChangeLis = onAudioStatusChangeLis;
			
			if (!curAudio.hasSavedToLocalAudioCache()) {
				curAudio.setStatus(AudioStatus.LOADING);
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				downloadAudio(audio, onAudioStatusChangeLis);	
			} else {
				startPlay();
			}
		} else {   //当前有播放音频
			if (curAudio.equals(audio)) {   //当前正在播放的音频与该音频相同
				if (curAudio.getStatus() == AudioStatus.PLAYING) {
					stopPlay();
				} else if (curAudio.getStatus() == AudioStatus.IDLE) {
					startPlay();
				}
				
			} else {   //当前正在播放的音频与该音频不同
				
				if (curAudio.getStatus() == AudioStatus.PLAYING) {   //当前正在播放上一个音频，停止播放
					stopPlay();
				} else if (curAudio.getStatus() == AudioStatus.LOADING) {   //当前正在加载上一个音频，重置状态
					curAudio.setStatus(AudioStatus.IDLE);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				}
				
				//重置所有状态信息
				curAudio = audio;
				curAudioStatusChangeLis = onAudioStatusChangeLis;
				
				if (!curAudio.hasSavedToLocalAudioCache()) {
					curAudio.setStatus(AudioStatus.LOADING);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
					downloadAudio(audio, onAudioStatusChangeLis);	
				} else {
					startPlay();
				}
				
			}
		}
	}
	
	public static String genAudioName(String audioUrl) {
		String[] strs = audioUrl.split("/");
		return strs[strs.length - 1];
	}
	
	/**
	 * 开始播放
	 */
	public void startPlay() {
		mediaPlayer = new MediaPlayer();
		try {
			FileInputStream fis = new FileInputStream(curAudio.getAudioLocalPath());
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setAudioStreamType(streamType);
			mediaPlayer.prepare();
			mediaPlayer.start();
			
			curAudio.setStatus(AudioStatus.PLAYING);
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					App.Logger.e("音频", curAudio.getAudioUrl() + "播放完毕");
					mediaPlayer.release();
					mediaPlayer = null;
					
					curAudio.setStatus(AudioStatus.IDLE);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				}
			});
			
			
		} catch (IllegalArgumentException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} catch (IllegalStateException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} catch (IOException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		}
	}
	
	private void onPlayFailed() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		curAudio.setStatus(AudioStatus.IDLE);
		curAudioStatusChangeLis.onAudioStatusChange(curAudio);
	}
	
	/**
	 * 停止播放
	 */
	public void stopPlay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			
			curAudio.setStatus(AudioStatus.IDLE);
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);
			
			mediaPlayer = null;
		}
	}
	
	public void resetPlayer() {
		if (curAudio != null && curAudio.getStatus() == AudioStatus.PLAYING) {
			stopPlay();
		}
		curAudio = null;
	}
	
	public static boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}


	
	
	private void downloadAudio(final ZYAudio audio, final OnAudioStatusChangeListener lis) {
		if (audio != null) {
			new BizDataAsyncTask<Void>() {

				@Override
				protected Void doExecute()  throws ZYException, BizFailure {
					try {
						String url = audio.getAudioUrl();
						App.Logger.e("AUDIO_PLAYER", "DOWNLOAD_VOICE  URL=" + url);
						if (url != null) {
							if (url.contains(LoadImageUtil.PREFIX_FILE)){
								throw new BizFailure("语音文件可能已损坏");
							}
							
							DownloadRequestForm form = new DownloadRequestForm(url,
									new File(audio.getAudioLocalPath()));
							
							HttpUtil.downloadSync(form, null);
						}
					} catch (IOException e) {
						App.Logger.e("AUDIO_PLAYER", "", e);
						throw new ZYException();
					} 
					
					return null;
				}

				@Override
				protected void onExecuteSucceeded(Void result) {
					if (audio.equals(curAudio)) {
						startPlay();
					} else { 
						audio.setStatus(AudioStatus.IDLE);
						lis.onAudioStatusChange(audio);
					}
				}

				@Override
				protected void onExecuteFailure(BizFailure failure) {
					super.onExecuteFailure(failure);
					
					audio.setStatus(AudioStatus.IDLE);
					if (audio.equals(curAudio)) {
						curAudio = null;
					}
					lis.onAudioStatusChange(audio);
				}

				@Override
				protected void onExecuteException(ZYException exception) {
					super.onExecuteException(exception);
					
					audio.setStatus(AudioStatus.IDLE);
					if (audio.equals(curAudio)) {
						curAudio = null;
					}
					lis.onAudioStatusChange(audio);
				}
				
			}.execute();
		}
	}
	
	
	public static int getStreamType() {
		return streamType;
	}

	public static void setStreamType(int streamType) {
		ZYAudioPlayer.streamType = streamType;
	}
	
	public interface OnAudioStatusChangeListener {
		public void onAudioStatusChange(final ZYAudio audio);
	}


}

/*
 * Records microphone audio to an AMR-NB file and reports progress through a callback. startRecord
 * creates a fresh file in the app's temp cache directory, then starts MediaRecorder and a Timer
 * that ticks every 200 ms. Each tick advances recordTime and posts messages to a Handler, which
 * passes the mic amplitude or a remaining-time reminder to the callback, or stops recording once
 * the limit passes. stopRecord and cancelRecord both stop and release the recorder and cancel the
 * timer; stopRecord then reports the result, while cancelRecord deletes the file. setCallback must
 * be called before startRecord, since the handler and stopRecord call the callback without
 * checking it.
 */
package cn.ixvaren.android.utils.voice.record;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ZYVoiceRecorder {

	private MediaRecorder recorder;
	private Timer timer;
	private File audioFile;
	private ZYVoiceRecorderCallback callback;
	/**
	 * Seconds recorded so far, counted by RecorderTask in 0.2 s steps rather than read from
	 * MediaRecorder; it drives the limit, the reminders and the reported duration.
	 */
	private float recordTime;		// 记录已录音时间
	public static final int STATE_RECORDING = 1; // 录音中
	public static final int STATE_IDLE = 0; // 空闲
	/**
	 * Set to RECORDING only after start succeeds and back to IDLE by stop or cancel; isRecording
	 * reads it.
	 */
	public int recordState = STATE_IDLE; // 录音状态

	private int maxTime; // 最大录音时间，单位秒
	private int remindLeftTimePointer; // 剩下多少时间提示，单位秒
	private float minTime; // 最短录音时间，单位秒

	/**
	 * Message codes sent from the timer thread to handler.
	 */
	private static final int REMIND_LEFT_TIME = 0xe2;
	private static final int OVERTIEM = 0xe8;
	private static final int UPDATE_MIKE = 0xe9;
/*
 * @param maxTime 录制时长，单位秒
 */
	public ZYVoiceRecorder(File audioFile, int maxTime,int remindLeftTimePointer, float minTime) {
		// This file is replaced when startRecord creates its own.
		this.audioFile = audioFile;
		this.maxTime = maxTime;
		this.remindLeftTimePointer = remindLeftTimePointer;
		this.minTime = minTime; 
	}
/**
 * 默认：最长 60 秒，剩 50 秒处开始提示，最短 0.4 秒
 */
	public ZYVoiceRecorder() {
		maxTime = 60;
		remindLeftTimePointer = 50;
		minTime = 0.4f;
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the recorder;
	 * callbacks triggered by ticks therefore run on that thread, not on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMIND_LEFT_TIME:
				callback.onRemindLeftTime(msg.arg1);
				break;
			case OVERTIEM:
				stopRecord();
				break;
			case UPDATE_MIKE:
				callback.onUpdateMike(getVoiceAmplitude());
				break;
			}
		};
	};

	public void startRecord() {
		// Each start names a new file after the current time in milliseconds, replacing any
		// earlier audioFile.
		audioFile = new File(StorageUtil.getChildDirOfAppRootCache("temp"),
				System.currentTimeMillis() + ".amr");
		if (!audioFile.exists() || audioFile.isDirectory()) {
			try {
				audioFile.createNewFile();
			} catch (IOException e) {
			}
		}
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			// MediaRecorder's own limit is maxTime in milliseconds; reaching it only logs, while
			// the tick count ends recording through OVERTIEM.
			recorder.setMaxDuration(maxTime * 1000);
			recorder.prepare();
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
						Log.e("录音到时","录音到时");
						break;
					}
				}
			});
			recorder.start();
			// Reset only after start succeeds, so a failed start leaves the previous value.
			recordTime = 0.0f;
			recordState = STATE_RECORDING;
			timer = new Timer();
			// The first tick comes after 200 ms and then every 200 ms, matching the 0.2 s added
			// per tick.
			timer.schedule(new RecorderTask(), 200, 200);
			Log.e("开始录音","开始录音了");
		} catch (RuntimeException e) {
			Log.e("准备录音","准备录音异常", e);
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			Log.e("准备录音","准备录音异常", e);
			recorder.release();
			recorder = null;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("结束录音","结束录音异常", e);
			}
			timer.cancel();
			recorder.release();
			recorder = null;
			recordState = STATE_IDLE;
			// A recording no longer than minTime (0.4 s by default) shows a toast and makes no
			// callback.
			if (recordTime <= minTime) {
				Toast.makeText(Config.getInstance().getContext(),
						R.string.record_duration_too_sort, Toast.LENGTH_SHORT)
						.show();
				Log.e("结束录音","结束录音_时间太短");
				return;
			} else {
				Log.e("结束录音","结束录音_录音完成");
				// Durations between minTime and 1 s are reported as 1; longer ones are truncated,
				// so 3.8 s reports 3.
				if (recordTime < 1) {
					recordTime = 1;
				}
				// An empty file counts as a failure even though recording ran.
				if (audioFile.length() == 0) {
					callback.onRecordFailure();
				} else {
					callback.onRecordFinished((int) recordTime, audioFile);
				}
			}
		}
	}

	public void cancelRecord() {
		if (recorder != null) {
			// The file is deleted before stopping, and cancelling makes no callback.
			if (audioFile != null && audioFile.exists()) {
				audioFile.delete();
			}
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("取消录音","取消录音异常", e);
			}
			timer.cancel();
			recorder.release();
			recorder = null;
			recordState = STATE_IDLE;
		}
	}

	public void setCallback(ZYVoiceRecorderCallback callback) {
		this.callback = callback;
	}

	public interface ZYVoiceRecorderCallback {
		void onRemindLeftTime(int leftTime);

		void onRecordFinished(int recordTime, File file);

		void onUpdateMike(int voiceAmplitude);

		void onRecordFailure();
	}

	private int getVoiceAmplitude() {
		if (recorder != null) {
			return (recorder.getMaxAmplitude());
		} else {
			return 0;
		}
	}

	private class RecorderTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			// Once recordTime is past maxTime + 0.2, ticks do nothing, covering ticks that arrive
			// before OVERTIEM has stopped the timer.
			if (recordTime >= maxTime + 0.2f) {
			} else {
				recordTime += 0.2f;
				if (recordTime > maxTime) {
					// Example with the defaults: the tick that takes recordTime past 60 posts
					// OVERTIEM, and the handler calls stopRecord.
					handler.sendEmptyMessage(OVERTIEM);
				} else {
					// From remindLeftTimePointer on, each tick also reports the remaining whole
					// seconds: at 50.2 s of 60, (int) 9.8 gives 9.
					if (recordTime >= remindLeftTimePointer) {
						msg.what = REMIND_LEFT_TIME;
						msg.arg1 = (int) (maxTime - recordTime);
						handler.sendMessage(msg);
					}
					handler.sendEmptyMessage(UPDATE_MIKE);
				}
			}
		}
	}

	public boolean isRecording() {
		return recordState == STATE_RECORDING;
	}
}

/*
 * Gives a short beep and a vibration. The tone generator is created on the first beep, reused
 * after that, and freed by close. Both methods are synchronized on the instance, so close cannot
 * run while a beep is being started.
 */
package com.talnetec.immc.ui.zbar;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫描成功时的提示音和振动
 */
public class BeepManager {

	private static final int BEEP_VOLUME = 80;
	private static final int BEEP_DURATION_MS = 150;
	private static final long VIBRATE_DURATION_MS = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;

	public BeepManager(Activity activity) {
		this.activity = activity;
		// Volume keys pressed while this activity is in front adjust the music stream, the same
		// stream the beep plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public synchronized void playBeepSoundAndVibrate() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// 静音或振动模式下不响
		if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			try {
				if (toneGenerator == null)
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
				// The tone lasts 150 ms, at volume 80 on ToneGenerator's 0 to 100 scale.
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
			} catch (RuntimeException e) {
				// 无法取得音频设备时只振动
				toneGenerator = null;
			}
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(VIBRATE_DURATION_MS);
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			// Once closed, the next playBeepSoundAndVibrate call creates a new generator.
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}

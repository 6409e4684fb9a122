/*
 * Uses the proximity sensor to move audio that is playing between the music stream and the
 * voice-call stream. The listener is registered in onResume and removed in onPause, where the
 * player is also reset. The sensor manager and proximity sensor are looked up on the first resume
 * and cached.
 */
package com.talnetec.immc.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.talnetec.immc.App;
import com.talnetec.immc.util.audio.ZYAudioPlayer;

/**
 * 处理了前置传感器，用来切换播放模式
 *
 */
public class BaseSensorActivity extends BaseActivity implements SensorEventListener {
    protected SensorManager mSensorManager;
    protected Sensor mSensor;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading at or above the sensor's maximum range counts as far: with a maximum of 5, a
        // reading of 5 moves voice-call playback to music and a reading of 0 moves music to
        // voice-call; the stream-type checks keep repeated readings from restarting playback.
        if (ZYAudioPlayer.isPlaying()) {
            float range = event.values[0];
            if (range >= mSensor.getMaximumRange() && ZYAudioPlayer.getStreamType() == AudioManager.STREAM_VOICE_CALL) {
                // 正常模式
                App.Logger.d("onSensorChanged", "正常模式");
                // Playback is stopped, the stream type changed, then started again, so the stream
                // changes while the player is idle.
                ZYAudioPlayer.getInstance().stopPlay();
                ZYAudioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
                ZYAudioPlayer.getInstance().startPlay();
            } else if (range < mSensor.getMaximumRange() && ZYAudioPlayer.getStreamType() == AudioManager.STREAM_MUSIC) {
                // 听筒模式
                App.Logger.d("onSensorChanged", "听筒模式");
                ZYAudioPlayer.getInstance().stopPlay();
                ZYAudioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
                ZYAudioPlayer.getInstance().startPlay();
            }
        }
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        ZYAudioPlayer.getInstance().resetPlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Set only here, so onPause relies on the lifecycle always calling onResume before it.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }
}

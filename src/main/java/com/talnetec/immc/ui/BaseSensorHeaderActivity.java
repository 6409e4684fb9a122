/*
 * Gives screens with a title bar the same proximity-driven switching as BaseSensorActivity: while
 * audio plays, a far reading moves it to the music stream and a near reading to the voice-call
 * stream. The sensor is found on the first resume, the listener is registered in onResume and
 * removed in onPause, and the player is reset on pause.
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
 */
public class BaseSensorHeaderActivity extends BaseHeaderActivity implements SensorEventListener {
    protected SensorManager mSensorManager;
    protected Sensor mSensor;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (ZYAudioPlayer.isPlaying()) {
            float range = event.values[0];
            // Example: with a maximum range of 5, a reading of 5 counts as far and a reading of 0
            // as near; the current stream type must differ from the target, so steady readings
            // cause no restart.
            if (range >= mSensor.getMaximumRange() && ZYAudioPlayer.getStreamType() == AudioManager.STREAM_VOICE_CALL) {
                // 正常模式
                App.Logger.d("onSensorChanged", "正常模式");
                // Stop, change the stream type, and start again, so the stream changes only while
                // the player is idle.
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
        // The first resume caches the sensor manager, which onPause needs, since it uses
        // mSensorManager without a null check.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }
}

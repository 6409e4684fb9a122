package com.talnetec.immc.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.talnetec.immc.AppConfig;

/**
 * Detects a shake from accelerometer changes, vibrates, and notifies a listener once per
 * register() call. The constructor builds the listener, register attaches it and clears shaked,
 * and unregister detaches it. Nothing happens unless AppConfig.IS_SUPPORT_WALLET is set.
 */
public class ShakeHelper {

	/**
	 * Minimum time in milliseconds between two samples that are evaluated.
	 */
	private static final int UPTATE_INTERVAL_TIME = 50;

	/** 摇一摇灵敏度 */
	private static final int SPEED_SHRESHOLD = 30; // 摇晃检测阈值
	private SensorManager sensorManager;
	// 传感器
	private Sensor sensor;
	// 加速度感应监听器
	private SensorEventListener sensorEventListener;
	// 上次检测的时间
	private long lastUpdateTime;
	// 上次x、y、z坐标
	private float lastX;
	private float lastY;
	private float lastZ;

	private boolean shaked = false;

	private Vibrator vibrator;

	private OnShakeLinstener onShakeListener;

	
	/**
	 * When the flag is off, every field stays null, and register and unregister do nothing.
	 */
	public ShakeHelper(Activity activity) {
		/* 只有支持钱包服务才开启摇一摇监听 */
		if (AppConfig.IS_SUPPORT_WALLET) {
			sensorManager = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) activity
					.getSystemService(Service.VIBRATOR_SERVICE);
			sensorEventListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					long currentUpdateTime = System.currentTimeMillis();
					// On the first event lastUpdateTime is 0, so the interval is huge and the
					// computed speed is close to zero.
					long timeInterval = currentUpdateTime - lastUpdateTime;
					// 判断是否达到了检测时间间隔
					if (timeInterval < UPTATE_INTERVAL_TIME)
						return;
					// 现在的时间变成last时间
					lastUpdateTime = currentUpdateTime;

					// 获得x,y,z坐标
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					// 获得x,y,z的变化值
					float deltaX = x - lastX;
					float deltaY = y - lastY;
					float deltaZ = z - lastZ;

					// 将现在的坐标变成last坐标
					lastX = x;
					lastY = y;
					lastZ = z;

					// The change is measured against the last evaluated sample. Deltas of 9, 12
					// and 0 give a length of 15, and 15 / 50 ms × 100 = 30, which just reaches the
					// threshold.
					double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
							+ deltaZ * deltaZ)
							/ timeInterval * 100;
					// 达到速度阀值，发出提示
					if (speed >= SPEED_SHRESHOLD) {
						// shaked stays true until the next register(), so continued shaking
						// neither vibrates nor notifies again.
						if (!shaked) {
							vibrator.vibrate(150);
							shaked = true;
							if (onShakeListener != null) {
								onShakeListener.onShake();
							}
						}
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {

				}
			};
		}
	}

	public void register() {
		/* 只有支持钱包服务才开启摇一摇监听 */
		if (AppConfig.IS_SUPPORT_WALLET) {

			if (sensorManager != null) {// 注册监听器
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

			// Without an accelerometer no listener is registered, but shaked is still reset.
			if (sensor != null) {
				sensorManager.registerListener(sensorEventListener, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			shaked = false;
		}
	}

	public void unregister() {
		/* 只有支持钱包服务才开启摇一摇监听 */
		if (AppConfig.IS_SUPPORT_WALLET) {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		}
	}
	
	
	public void setOnShakeListener(OnShakeLinstener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}
	

	public interface OnShakeLinstener {
		public void onShake();
	}

}

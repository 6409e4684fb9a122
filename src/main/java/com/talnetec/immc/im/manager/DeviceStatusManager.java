/*
 * Singleton that turns system broadcasts into EventBus events: one receiver, registered at
 * construction, listens for screen on/off and connectivity changes, records whether the screen is
 * off and posts events that subscribers act on. stopManager unregisters it, after which
 * getInstance builds a new, registered instance.
 */
package com.talnetec.immc.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import cn.ixvaren.android.utils.NetworkDetector;

import com.talnetec.immc.ui.teaching.event.NetWorkChangeEvent;
import com.talnetec.immc.ui.teaching.event.ScreenStatusChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * 监听设备状态：屏幕亮灭与网络变化。网络可用时发出 NetWorkChangeEvent，屏幕亮灭时发出
 * ScreenStatusChangeEvent，IMService 据此尝试重连。
 */
public class DeviceStatusManager {

	private static DeviceStatusManager instance;

	private Context context;
	private boolean screenOff = false;
	/**
	 * Cleared by stopManager; getInstance reads it to decide whether the instance is still
	 * listening.
	 */
	private boolean registered = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOff = true;
				EventBus.getDefault().post(new ScreenStatusChangeEvent(true));
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOff = false;
				EventBus.getDefault().post(new ScreenStatusChangeEvent(false));
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// 网络断开时无需重连
				if (NetworkDetector.isNetworkAvailable(context)) {
					EventBus.getDefault().post(new NetWorkChangeEvent());
				}
			}
		}
	};

	private DeviceStatusManager(Context context) {
		// Keeping the application context avoids holding an Activity for the life of the receiver,
		// and gives getInstance a stable value to compare.
		this.context = context.getApplicationContext();
		startManager();
	}

	/**
	 * 正在为这个应用监听的实例；IMService 停止（stopManager）后再取时重新开始监听
	 */
	public static synchronized DeviceStatusManager getInstance(Context context) {
		// A new instance is made when none exists, when the old one was stopped, or when the
		// caller's application context differs; a live instance is reused, so the receiver is
		// registered only once.
		if (instance == null || !instance.registered || instance.context != context.getApplicationContext()) {
			instance = new DeviceStatusManager(context);
		}
		return instance;
	}

	private void startManager() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The flag starts from the screen's current state, since only later on/off broadcasts
		// update it.
		screenOff = pm != null && !pm.isInteractive();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
		registered = true;
	}

	/**
	 * 停止监听（IMService 销毁时）
	 */
	public synchronized void stopManager() {
		// The guard makes a second stopManager call a no-op; unregistering a receiver that is not
		// registered would throw.
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	public boolean isScreenOff() {
		return screenOff;
	}
}

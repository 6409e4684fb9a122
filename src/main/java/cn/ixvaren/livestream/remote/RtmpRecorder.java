/*
 * Asks the server, through a stream monitor bound to the given connection, to record the published
 * stream, and only logs the outcome. init copies the current config into the monitor, so setConfig
 * must come before init.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import cn.ixvaren.livestream.rtmp.UltraNetConnection;

public class RtmpRecorder {

	protected String tag = getClass().getSimpleName();

	private RtmpStreamMonitor mStreamMonitor;

	private RtmpConfig mConfig;

	public RtmpRecorder() {
		mStreamMonitor = new RtmpStreamMonitor();
	}

	public void init(UltraNetConnection netConnection) {
		mStreamMonitor.init(netConnection);
		mStreamMonitor.setConfig(mConfig);
	}

	public void startRecord() {
		mStreamMonitor
				.startRecord(new RtmpStreamMonitor.RtmpStreamStartRecordCallback() {

					@Override
					public void onStreamRecordStart(String result) {
						Log.v(tag, "startRecord result " + result);
					}

					@Override
					public void onRemoteCallFailed(String code,
							String description) {
						Log.e(tag, "startRecord failed, code = " + code
								+ ", description = " + description);
					}

				});
	}

	public void setConfig(RtmpConfig config) {
		mConfig = config;
	}

}

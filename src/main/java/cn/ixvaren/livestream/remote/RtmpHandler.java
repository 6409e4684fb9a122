/*
 * Runs one RTMP session in stages: it connects through RtmpConnector, starts publishing when the
 * connection reports started, and asks the server to record once publishing starts in a non-Live
 * mode with a record name set. Each stage's callbacks update mStatus and forward to the user's
 * listener. setConfig must come before connect, since it hands the shared config to every part.
 */
package cn.ixvaren.livestream.remote;

import cn.ixvaren.livestream.rtmp.UltraNetStream;

public class RtmpHandler {

	protected String tag = getClass().getSimpleName();

	private RtmpConfig mConfig;
	private RtmpStatus mStatus = RtmpStatus.Init;

	private RtmpConnector mConnector;
	private RtmpPublisher mPublisher;
	private RtmpRecorder mRecorder;

	private RtmpListener mListener;

	public RtmpHandler() {
		mConnector = new RtmpConnector();
		mPublisher = new RtmpPublisher();
		mRecorder = new RtmpRecorder();
	}

	public RtmpHandler setConfig(RtmpConfig config) {
		mConfig = config;
		mConnector.setConfig(config);
		mPublisher.setConfig(config);
		mRecorder.setConfig(config);
		return this;
	}

	public void setListener(RtmpListener listener) {
		this.mListener = listener;
	}

	public void connect() {
		// connect does nothing unless the current status reports stopped.
		if (mStatus.isStopped()) {
			mConnector.setListener(new RtmpListenerProxy(mListener) {

				@Override
				public void onStarting(RtmpStatus status, int tryTimes) {
					mStatus = status;
					super.onStarting(status, tryTimes);
				}

				@Override
				public void onStarted() {
					// The user's onStarted is held back here and sent only when publishing has
					// started.
					if (!mConfig.isClosing() && !mStatus.isStopped()) {
						startPublish();
					}
				}

				@Override
				public void onStopped(RtmpStatus status, String errCode,
						String errMessage) {
					mStatus = status;
					super.onStopped(status, errCode, errMessage);
				}

			});
			mConnector.connect();
		}
	}

	public void disconnect() {
		if (mConfig != null) {
			mConfig.setClosing(true);
			doDisconnect();
		}
	}

	private void doDisconnect() {
		if (!mStatus.isStopped()) {
			if (mPublisher != null) {
				mPublisher.stopPublish();
			}
			if (mConnector != null) {
				// Wakes the connector's parked thread so it closes the connection; on the
				// publish-failure path closing is not set, so only a connection that reached
				// Connect.Success is closed.
				mConnector.disconnectInternal();
			}
		}
	}

	private void startPublish() {
		mPublisher.setListener(new RtmpListener() {

			@Override
			public void onStarting(RtmpStatus status, int tryTimes) {
				mStatus = status;
				if (mListener != null) {
					mListener.onStarting(mStatus, tryTimes);
				}
			}

			@Override
			public void onStarted() {
				mStatus = RtmpStatus.Ready;
				if (mConfig.getStreamMode() != RtmpConfig.StreamMode.Live
						&& mConfig.getRecordName() != null) {
					startRecord();
				}
				if (mListener != null) {
					mListener.onStarted();
				}
			}

			@Override
			public void onStopped(RtmpStatus status, String errCode,
					String errMessage) {
				// Only a failed publish tears the session down; PublishClosed is not passed on to
				// the user's listener.
				if (status == RtmpStatus.PublishFailed) {
					doDisconnect();
				}
			}

		});
		mPublisher.init(mConnector.getNetConnection());
		mPublisher.startPublish();
	}

	private void startRecord() {
		mRecorder.init(mConnector.getNetConnection());
		mRecorder.startRecord();
	}

	public RtmpConfig getConfig() {
		return mConfig;
	}

	public RtmpStatus getStatus() {
		return mStatus;
	}

	public UltraNetStream getNetStream() {
		return mPublisher.getNetStream();
	}

}

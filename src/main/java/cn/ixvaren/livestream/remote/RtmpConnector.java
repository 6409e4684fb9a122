/*
 * Opens and holds an RTMP connection on a dedicated thread, retries failed attempts and reports
 * progress through an RtmpListener. connect starts a thread that calls establishConnection, parks
 * on mConnectHoldObj until disconnectInternal wakes it, then closes the connection. Status events
 * reach the listener built in init, which sets mConnected, reconnects, or tears down and wakes the
 * parked thread through resetConnect. setConfig and setListener must come before connect, since
 * both are used without null checks.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import static cn.ixvaren.livestream.LiveStreamConfig.RTMP_REMOTE_DEBUG_ON;
import cn.ixvaren.livestream.rtmp.UltraNetConnection;

import com.smaxe.uv.client.INetConnection;

import java.util.Map;

public class RtmpConnector {

	protected String tag = getClass().getSimpleName();

	private RtmpConfig mConfig;
	private RtmpListener mListener;

	private INetConnection.ListenerAdapter mConnectionListener;
	private UltraNetConnection mNetConnection;
	private boolean mConnected;
	/**
	 * Attempts since the last connect; establishConnection raises it before each try, so the first
	 * attempt is 1.
	 */
	private int mTryTimes;
	private Object mConnectHoldObj = new Object();

	public RtmpConnector() {
		init();
	}

	private void init() {
		mConnectionListener = new INetConnection.ListenerAdapter() {
			@Override
			public void onNetStatus(INetConnection source,
					Map<String, Object> info) {
				if (RTMP_REMOTE_DEBUG_ON) {
					Log.v(tag, "Connector#onNetStatus: " + info);
				}
				String code = String.valueOf(info.get("code"));
				String description = String.valueOf(info.get("description"));
				if ("NetConnection.Connect.Success".equals(code)) {
					// A success that arrives after a disconnect request is ignored, so no publish
					// is started on a closing connection.
					if (!mConfig.isClosing()) {
						mConnected = true;
						mListener.onStarted();
					}
				} else {
					mConnected = false;
					if ("NetConnection.Connect.Failed".equals(code)
							|| "NetConnection.Connect.InvalidApp".equals(code)) {
						// Once closing is set, a failure only tears down and wakes the connect
						// thread; no stop is reported.
						if (mConfig.isClosing()) {
							resetConnect();
						} else if (!mConfig.isUseVirtualConnection()) {
							// With a maximum of 3, attempts 1, 2 and 3 are made and the third
							// failure reports Disconnected_Failed; a maximum of 0 or less gives up
							// after the first failure.
							if (mTryTimes >= mConfig.getMaxConnectTimes()) {
								resetConnect();
								mListener.onStopped(
										RtmpStatus.Disconnected_Failed, code,
										description);
							} else {
								if (mConfig.getReconnectDelay() > 0) {
									mListener
											.onStarting(
													RtmpStatus.Connecting_Waiting,
													0);
									try {
										// This sleep blocks the thread that delivered the status
										// event for the whole delay.
										Thread.sleep(mConfig
												.getReconnectDelay());
										establishConnection();
									} catch (InterruptedException e) {
										resetConnect();
										mListener
												.onStopped(
														RtmpStatus.Disconnected_Interrupted,
														code,
														description
																+ ": Sleeping interrupted for reconnecting");
									}
								} else {
									establishConnection();
								}
							}
						}
					} else if ("NetConnection.Connect.Closed".equals(code)) {
						// The connection is dropped and the connect thread woken before the
						// listener is told, so that thread's final closeConnection finds no
						// connection left.
						resetConnect();

						if (mConfig.isClosing()) {
							mListener
									.onStopped(
											RtmpStatus.Disconnected_Closed,
											code,
											description);
						} else {
							mListener.onStopped(
									RtmpStatus.Disconnected_Interrupted, code,
									description);
						}
					}
				}
			}

			@Override
			public void onIOError(INetConnection source, String message) {
				super.onIOError(source, message);
				if (RTMP_REMOTE_DEBUG_ON) {
					Log.v(tag, "Connector#onIOError: " + message);
				}
			}

			@Override
			public void onAsyncError(INetConnection source, String message,
					Exception exception) {
				super.onAsyncError(source, message, exception);
				if (RTMP_REMOTE_DEBUG_ON) {
					Log.v(tag, "Connector#onAsyncError: " + message);
				}
			}
		};		
	}

	public void connect() {
		// Resets the attempt count and tears down any earlier connection, which also wakes a
		// thread still parked from a previous connect.
		mTryTimes = 0;
		resetConnect();
		// Cleared before the thread starts, so a disconnect requested right after is kept.
		mConfig.setClosing(false);
		new Thread() {

			@Override
			public void run() {
				// The thread stays parked here until disconnectInternal notifies it, or skips the
				// wait when a disconnect was already requested, then closes the connection.
				super.run();
				establishConnection();
				synchronized (mConnectHoldObj) {
					try {
						if (!mConfig.isClosing()) {
							mConnectHoldObj.wait();
						}
					} catch (InterruptedException e) {
					}
				}
				closeConnection();
			}

		}.start();
	}

	public void disconnect() {
		// Closing is set before waking the thread so its closeConnection closes the connection
		// even if Connect.Success never arrived.
		mConfig.setClosing(true);
		disconnectInternal();
	}

	public void disconnectInternal() {
		synchronized (mConnectHoldObj) {
			mConnectHoldObj.notifyAll();
		}
	}

	private void resetConnect() {
		clearConnection();
		disconnectInternal();
	}

	private void establishConnection() {
		// Only a connection that reached Connect.Success, or any one once closing is set, is
		// closed; the old listener stays attached to it.
		closeConnection();

		mNetConnection = new UltraNetConnection();
		mNetConnection.client(this);
		mNetConnection.addEventListener(mConnectionListener);
		mTryTimes++;
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Connecting to server, url = " + mConfig.getRtmpUrl()
					+ ", times = " + mTryTimes);
		}
		mListener.onStarting(RtmpStatus.Connecting, mTryTimes);
		mNetConnection.connect(mConfig.getRtmpUrl()); // Be notified from the
														// connection listener
														// for further steps
		if (mConfig.isUseVirtualConnection()) {
			mListener.onStarted();
		}
	}

	private void clearConnection() {
		if (mNetConnection != null) {
			mNetConnection.removeEventListener(mConnectionListener);
			mNetConnection.close();
			mConnected = false;
			mNetConnection = null;
		}
	}

	private void closeConnection() {
		if (mNetConnection != null && (mConnected || mConfig.isClosing())) {
			mNetConnection.close();
			mConnected = false;
		}
	}

	public void setConfig(RtmpConfig config) {
		this.mConfig = config;
	}

	public void setListener(RtmpListener listener) {
		this.mListener = listener;
	}

	public UltraNetConnection getNetConnection() {
		return mNetConnection;
	}

}

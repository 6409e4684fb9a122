/*
 * Publishes a stream over a given RTMP connection and turns the stream's status codes into
 * RtmpListener callbacks. The connection from init, the config and the listener must all be set
 * before startPublish, which replaces any earlier stream. StreamListener maps Publish.Start to
 * onStarted, Unpublish.Success to PublishClosed and Publish.BadName to PublishFailed, and ignores
 * other codes.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import static cn.ixvaren.livestream.LiveStreamConfig.RTMP_REMOTE_DEBUG_ON;
import cn.ixvaren.livestream.rtmp.UltraNetConnection;
import cn.ixvaren.livestream.rtmp.UltraNetStream;

import com.smaxe.uv.client.INetStream;

import java.util.Map;

public class RtmpPublisher  {

	protected String tag = getClass().getSimpleName();

	private UltraNetConnection mConnection;
	private UltraNetStream mNetStream;

	private RtmpConfig mConfig;
	private RtmpListener mListener;

	private StreamListener mListenerAdapter;
	/**
	 * Reset to 0 by each startPublish and reported as the try count of the Publishing event.
	 */
	private int mBadNameRetryTimes;
	private boolean mStopping;

	public RtmpPublisher() {
		init();
	}

	private void init() {
		mListenerAdapter = new StreamListener();
	}

	public void init(UltraNetConnection netConnection) {
		mConnection = netConnection;
	}

	public void startPublish() {
		// stopPublish sets mStopping, so it is cleared right after; otherwise doStartPublish would
		// skip publishing.
		stopPublish();
		mStopping = false;
		mBadNameRetryTimes = 0;
		mNetStream = new UltraNetStream(mConnection);
		mNetStream.addEventListener(mListenerAdapter);
		doStartPublish();
	}

	public void stopPublish() {
		mStopping = true;
		if (mNetStream != null) {
			mNetStream.removeEventListener(mListenerAdapter);
			mNetStream.close();
			mNetStream = null;
		}
	}

	private void doStartPublish() {
		if (!mStopping) {
			if (RTMP_REMOTE_DEBUG_ON) {
				Log.i(tag, "Publishing to server, name = "
						+ mConfig.getPublishName());
			}
			// When a recording is planned the stream is published live and the mode goes to the
			// server's startRecord instead: Record with record name "a" publishes as "live", while
			// Record with no name publishes as "record".
			String mode = (mConfig.getStreamMode() != RtmpConfig.StreamMode.Live && mConfig
					.getRecordName() != null) ? RtmpConfig.StreamMode.Live.mode : mConfig
					.getStreamMode().mode;
			mNetStream.publish(mConfig.getPublishName(), mode);
			// The real start arrives later as NetStream.Publish.Start, except in
			// virtual-connection mode, where it is reported at once.
			mListener.onStarting(RtmpStatus.Publishing, mBadNameRetryTimes);
			if (mConfig.isUseVirtualConnection()) {
				mListener.onStarted();
			}
		}
	}

	public void setConfig(RtmpConfig config) {
		mConfig = config;
	}

	public void setListener(RtmpListener listener) {
		this.mListener = listener;
	}

	public UltraNetStream getNetStream() {
		return mNetStream;
	}

	class StreamListener extends INetStream.ListenerAdapter {

		@Override
		public void onNetStatus(INetStream source, Map<String, Object> info) {
			if (RTMP_REMOTE_DEBUG_ON) {
				Log.v(tag, "Publisher#NetStream#onNetStatus: " + info);
			}
			String code = info.get("code").toString();
			String description = String.valueOf(info.get("description"));
			if ("NetStream.Publish.Start".equals(code)) {
				mListener.onStarted();
			} else if ("NetStream.Unpublish.Success".equals(code)) {
				mListener.onStopped(RtmpStatus.PublishClosed, code, description);
			} else if ("NetStream.Publish.BadName".equals(code)) {
				mListener.onStopped(RtmpStatus.PublishFailed, code, description);
			}

		}

		@Override
		public void onIOError(INetStream source, String message) {
			super.onIOError(source, message);
			Log.e(tag, "Publisher#NetStream#onIOError: " + message);
		}

		@Override
		public void onAsyncError(INetStream source, String message,
				Exception exception) {
			super.onAsyncError(source, message, exception);
			Log.e(tag, "Publisher#NetStream#onAsyncError: " + message,
					exception);
		}

	}

}

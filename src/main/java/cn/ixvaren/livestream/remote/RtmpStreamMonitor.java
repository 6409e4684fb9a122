/*
 * Wraps the server's streamMonitor service: each public method sends one call, most of them with
 * the configured publish name, and casts the reply to the type its callback expects. Statuses at
 * error level reach the callback's onRemoteCallFailed through the base responder. init and
 * setConfig must be called first, because every method uses the connection and most read the
 * config.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import static cn.ixvaren.livestream.LiveStreamConfig.RTMP_REMOTE_DEBUG_ON;

import java.util.List;
import java.util.Map;

public class RtmpStreamMonitor extends RtmpRemoteCall {

	public interface RtmpStreamListCallback extends RtmpRemoteCallCallback {

		void onStreamListResult(List<Map<String, Object>> result);

	}

	public interface RtmpStreamGetCallback extends RtmpRemoteCallCallback {

		void onStreamGetResult(Map<String, Object> result);

	}

	public interface RtmpStreamCheckAvailableCallback extends
			RtmpRemoteCallCallback {

		void onStreamCheckAvailableResult(boolean result);

	}

	public interface RtmpStreamCloseCallback extends RtmpRemoteCallCallback {

		void onStreamCloseResult(boolean result);

	}

	public interface RtmpStreamStartRecordCallback extends
			RtmpRemoteCallCallback {

		void onStreamRecordStart(String result);

	}

	public interface RtmpStreamStopRecordCallback extends RtmpRemoteCallCallback {

		void onStreamRecordStop(String result);

	}

	/**
	 * The argument types keep the two overloads apart: this one takes the responder second, while
	 * the base one takes a method name second.
	 */
	private void call(String method, RemoteCallResponder responder,
			RtmpRemoteCallCallback callback, Object... objs) {
		call("streamMonitor", method, responder, callback, objs);
	}

	public void listStreams(final RtmpStreamListCallback callback) {
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Calling listStreams");
		}
		// Sends no arguments; the other calls pass the publish name.
		call("listStreams", new RemoteCallResponder() {

			@SuppressWarnings("unchecked")
			@Override
			protected void onRemoteResult(Object result) {
				// Only the List part of this cast is checked here, so a list holding other
				// elements fails only when the callback reads them.
				callback.onStreamListResult((List<Map<String, Object>>) result);
			}

		}, callback);
	}

	public void getStream(final RtmpStreamGetCallback callback) {
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Calling getStream, publishName = "
					+ mConfig.getPublishName());
		}
		call("getStream", new RemoteCallResponder() {

			@SuppressWarnings("unchecked")
			@Override
			protected void onRemoteResult(Object result) {
				callback.onStreamGetResult((Map<String, Object>) result);
			}

		}, callback, mConfig.getPublishName());
	}

	public void checkStreamAvailable(
			final RtmpStreamCheckAvailableCallback callback) {
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Calling startRecord, publishName = "
					+ mConfig.getPublishName());
		}
		call("checkStreamAvailable", new RemoteCallResponder() {

			@Override
			protected void onRemoteResult(Object result) {
				// The callback must not be null here, and a reply that is not a Boolean makes the
				// cast throw.
				callback.onStreamCheckAvailableResult((Boolean) result);
			}

		}, callback, mConfig.getPublishName());
	}

	public void closeStream(final RtmpStreamCloseCallback callback) {
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Calling closeStream, publishName = "
					+ mConfig.getPublishName());
		}
		call("closeStream", new RemoteCallResponder() {

			@Override
			protected void onRemoteResult(Object result) {
				// A null callback is allowed: the result is dropped, and failures are not reported
				// because the base responder skips a null callback.
				if (callback != null) {
					callback.onStreamCloseResult((Boolean) result);
				}
			}

		}, callback, mConfig.getPublishName());
	}

	public void startRecord(final RtmpStreamStartRecordCallback callback) {
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Calling startRecord, recordName = "
					+ mConfig.getRecordName());
		}
		// Sends the publish name, record name and mode text in that order; the handler calls this
		// only in Record or Append mode, so the last argument is "record" or "append".
		call("startRecord", new RemoteCallResponder() {

			@Override
			protected void onRemoteResult(Object result) {
				if (callback != null) {
					callback.onStreamRecordStart((String) result);
				}
			}

		}, callback, mConfig.getPublishName(), mConfig.getRecordName(),
				mConfig.getStreamMode().mode);
	}

	public void stopRecord(final RtmpStreamStopRecordCallback callback) {
		if (RTMP_REMOTE_DEBUG_ON) {
			Log.i(tag, "Calling stopRecord, recordName = "
					+ mConfig.getRecordName());
		}
		call("stopRecord", new RemoteCallResponder() {

			@Override
			protected void onRemoteResult(Object result) {
				if (callback != null) {
					callback.onStreamRecordStop((String) result);
				}
			}

		}, callback, mConfig.getPublishName());
	}

}

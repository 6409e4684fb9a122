/*
 * Base for server method calls over an RTMP connection: call names the target as service.method,
 * passes the arguments and routes the reply through a RemoteCallResponder. The responder hands
 * results to its subclass's onRemoteResult and error-level statuses to the caller's callback, and
 * after cancel it does neither for any responder of this instance.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import static cn.ixvaren.livestream.LiveStreamConfig.RTMP_REMOTE_DEBUG_ON;
import cn.ixvaren.livestream.rtmp.UltraNetConnection;

import com.smaxe.uv.Responder;

import java.util.Map;

public class RtmpRemoteCall {

	public interface RtmpRemoteCallCallback {

		void onRemoteCallFailed(String code, String description);

	}

	protected String tag = getClass().getSimpleName();

	private UltraNetConnection mNetConnection;

	protected RtmpConfig mConfig;

	private boolean mCancelled;

	public void init(UltraNetConnection netConnection) {
		mNetConnection = netConnection;
	}

	public void call(String service, String method,
			RemoteCallResponder responder, RtmpRemoteCallCallback callback,
			Object... objs) {
		responder.setService(service, method);
		responder.setCallback(callback);
		// For example, service "streamMonitor" with method "startRecord" invokes
		// "streamMonitor.startRecord" with objs as its arguments.
		mNetConnection.call(service + "." + method, responder, objs);
	}

	public void setConfig(RtmpConfig config) {
		mConfig = config;
	}

	public void cancel() {
		mCancelled = true;
	}

	public abstract class RemoteCallResponder implements Responder {

		private String mService;
		private String mMethod;
		private RtmpRemoteCallCallback mCallback;

		public void setService(String service, String method) {
			this.mService = service;
			this.mMethod = method;
		}

		public void setCallback(RtmpRemoteCallCallback callback) {
			this.mCallback = callback;
		}

		@Override
		public void onResult(Object result) {
			if (RTMP_REMOTE_DEBUG_ON) {
				Log.v(tag, mService + "." + mMethod + "#onResult: " + result);
			}
			if (!mCancelled) {
				onRemoteResult(result);
			}
		}

		@Override
		public void onStatus(Map<String, Object> status) {
			if (RTMP_REMOTE_DEBUG_ON) {
				Log.v(tag, mService + "." + mMethod + "#onStatus: " + status);
			}
			if (!mCancelled) {
				// Statuses of any other level, compared ignoring case, are only logged; a missing
				// level becomes the text "null" and is treated the same way.
				if (mCallback != null
						&& "error".equalsIgnoreCase(String.valueOf(status
								.get("level")))) {
					mCallback.onRemoteCallFailed(
							String.valueOf(status.get("code")),
							String.valueOf(status.get("description")));
				}
			}
		}

		protected abstract void onRemoteResult(Object result);

	}

}

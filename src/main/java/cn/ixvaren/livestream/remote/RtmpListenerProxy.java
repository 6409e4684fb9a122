/*
 * Forwards each callback to the wrapped listener and skips it when that listener is null, so a
 * subclass can override one callback and call super for the others.
 */
package cn.ixvaren.livestream.remote;

public class RtmpListenerProxy implements RtmpListener {

	private RtmpListener mListener;

	public RtmpListenerProxy(RtmpListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onStarting(RtmpStatus status, int tryTimes) {
		if (mListener != null) {
			mListener.onStarting(status, tryTimes);
		}
	}

	@Override
	public void onStarted() {
		if (mListener != null) {
			mListener.onStarted();
		}
	}

	@Override
	public void onStopped(RtmpStatus status, String errCode,
			String errMessage) {
		if (mListener != null) {
			mListener.onStopped(status, errCode, errMessage);
		}
	}
	
}

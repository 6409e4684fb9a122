/*
 * Reports an RTMP connection's start attempts, its successful start, and its stop with error
 * details.
 */
package cn.ixvaren.livestream.remote;

public interface RtmpListener {

	void onStarting(RtmpStatus status, int tryTimes);

	void onStarted();

	void onStopped(RtmpStatus status, String errCode, String errMessage);
}

/*
 * Callback through which a business part learns of its live stream's connection attempts, start
 * and stop, with RtmpStatus details.
 */
package cn.ixvaren.livestream;

import cn.ixvaren.livestream.remote.RtmpStatus;

/**
 * Tells a business part how its live stream goes: connecting (with the attempt count), started,
 * stopped (with the status it stopped in).
 */
public interface LiveStreamListener {

	void onLiveStreamConnecting(RtmpStatus status, int times);

	void onLiveStreamStart();

	void onLiveStreamStop(RtmpStatus status);
}

/*
 * Wraps encoded frames as RTMP media data with a timestamp. Each media frame gets the milliseconds
 * elapsed since the previous media frame.
 */
package cn.ixvaren.livestream.capture;

import com.smaxe.io.ByteArray;
import com.smaxe.uv.stream.support.MediaDataByteArray;

/**
 * 为了封装到RTMP的Frame中
 * 
 */
public class FramePackager {

	public static final FramePackager instance = new FramePackager();
	
	private long mLastPublishTime;
	
	public MediaDataByteArray packageRtmpFrame(byte[] frame, boolean notMediaData) {
		// 输出第一帧的时间为0，后续帧的时间是与上一帧的时间差
		if (notMediaData) {
			return new MediaDataByteArray(0, new ByteArray(frame));
		} else {
			return new MediaDataByteArray(computePublishRange(), new ByteArray(frame)); 
		}
	}
	
	/**
	 * Example: media frames at times 1000 and 1040 give 0, then 40. Non-media frames never call
	 * this, so they leave the gap untouched.
	 */
	private int computePublishRange() {
		long curTime = System.currentTimeMillis();
		long offset = 0;
		if (mLastPublishTime != 0) {
			offset = curTime - mLastPublishTime;
		}
		mLastPublishTime = curTime;
		return (int) offset;
	}
}

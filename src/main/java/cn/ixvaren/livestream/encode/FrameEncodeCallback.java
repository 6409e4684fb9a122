/*
 * Receives each frame an encoder produces, tagged as video or audio by FrameType.
 */
package cn.ixvaren.livestream.encode;

public interface FrameEncodeCallback {

	/**
	 * @param config true for a configuration (header) frame rather than media data
	 */
	void onFrameEncoded(byte[] frame, boolean config, FrameType frameType);
}

/*
 * Video encoder taking raw frames with their rotation; setVideoSize returns the encoder so calls
 * can be chained.
 */
package cn.ixvaren.livestream.encode;

public interface IVideoFrameEncoder extends IFrameEncoder {

	IVideoFrameEncoder setVideoSize(int videoWidth, int videoHeight);

	/**
	 * @return the encoded frame, or null when there is none to hand on
	 */
	byte[] encode(byte[] frame, int rotation);
}

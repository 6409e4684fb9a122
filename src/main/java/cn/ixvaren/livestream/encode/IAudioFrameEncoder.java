/*
 * Audio encoder taking raw PCM frames, with the open, pause and close lifecycle of IFrameEncoder.
 */
package cn.ixvaren.livestream.encode;

public interface IAudioFrameEncoder extends IFrameEncoder {

	/**
	 * @return the encoded frame, or null when there is none to hand on
	 */
	byte[] encode(byte[] frame);
}

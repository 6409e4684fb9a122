/*
 * Lets a caller register the FrameEncodeCallback to which such an encoder delivers its frames.
 */
package cn.ixvaren.livestream.encode;

/**
 * An encoder that hands its frames to a callback itself (e.g. header and media frames apart)
 * instead of only returning them from encode.
 */
public interface IFrameEncoderCallbackable {

	void setEncodeCallback(FrameEncodeCallback encodeCallback);
}

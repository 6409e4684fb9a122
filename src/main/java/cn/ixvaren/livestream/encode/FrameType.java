/*
 * Tells a FrameEncodeCallback whether an encoded frame is video or audio.
 */
package cn.ixvaren.livestream.encode;

public enum FrameType {
	Video, Audio
}

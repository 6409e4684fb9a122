/*
 * Sink for encoded frames, written by offset and length so that a frame can be a slice of a larger
 * buffer.
 */
package cn.ixvaren.livestream.encode;

/**
 * Somewhere to write encoded frames to (e.g. a file for checking the raw stream).
 */
public interface IFrameCustomOutput {

	void open();

	void output(byte[] frame, int offset, int length);

	void close();
}

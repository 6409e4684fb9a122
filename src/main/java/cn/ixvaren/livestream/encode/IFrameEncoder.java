/*
 * Lifecycle shared by audio and video encoders: open, pause, resume and close, with queries of the
 * state.
 */
package cn.ixvaren.livestream.encode;

public interface IFrameEncoder {

	void open();

	void close();

	void pause();

	void resume();

	boolean isOpen();

	boolean isPause();
}

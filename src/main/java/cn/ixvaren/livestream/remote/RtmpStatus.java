/*
 * RTMP connection states, each with a fixed integer code that matches its declaration position, 0
 * to 11.
 */
package cn.ixvaren.livestream.remote;

/**
 * The states of an RTMP connection. code is what a screen passes around as a message's what.
 */
public enum RtmpStatus {
	Init(0),
	Connecting(1),
	Connecting_Waiting(2),
	Publishing(3),
	Publishing_Waiting(4),
	Ready(5),
	PublishClosed(6),
	PublishFailed(7),
	Disconnected_Failed(8),
	Disconnected_Timeout(9),
	Disconnected_Interrupted(10),
	Disconnected_Closed(11);

	public final int code;

	RtmpStatus(int code) {
		this.code = code;
	}

	/**
	 * Not connected: before the first connect or after a disconnect of any kind.
	 */
	public boolean isStopped() {
		// PublishClosed and PublishFailed count as not stopped, as do the waiting, publishing and
		// Ready states.
		return this == Init || this == Disconnected_Failed || this == Disconnected_Timeout
				|| this == Disconnected_Interrupted || this == Disconnected_Closed;
	}
}

/*
 * Holds the settings and the closing flag that the connector, publisher, recorder and stream
 * monitor all read from one shared instance, which the handler hands to each of them. Some setters
 * return the config for chaining while others return nothing, so a chain has to end before those
 * are called.
 */
package cn.ixvaren.livestream.remote;

public class RtmpConfig {

	public static enum StreamMode {
		/**
		 * Each constant carries the lowercase text sent to the server as the publish type or
		 * record mode argument.
		 */
		Live("live"), Record("record"), Append("append");

		public final String mode;

		StreamMode(String mode) {
			this.mode = mode;
		}
	}

	private String mRtmpUrl;
	private String mPublishName;
	private String mRecordName;
	/**
	 * Defaults to Live, a mode in which the handler never starts a server-side recording.
	 */
	private StreamMode mStreamMode = StreamMode.Live;
	private int mMaxConnectTimes;
	private long mReconnectDelay;
	private boolean mAutoReconnect;
	private boolean mUseVirtualConnection;
	/**
	 * Set by a disconnect request and cleared by the connector's connect; status handlers read it
	 * to tell a requested close from a dropped connection.
	 */
	private boolean mClosing;

	public RtmpConfig setRtmpUrl(String rtmpUrl) {
		this.mRtmpUrl = rtmpUrl;
		return this;
	}

	public RtmpConfig setPublishName(String publishName) {
		mPublishName = publishName;
		return this;
	}

	public RtmpConfig setRecordName(String recordName) {
		this.mRecordName = recordName;
		return this;
	}

	public void setStreamMode(StreamMode streamMode) {
		this.mStreamMode = streamMode;
	}

	public void setMaxConnectTimes(int maxConnectTimes) {
		mMaxConnectTimes = maxConnectTimes;
	}

	public void setReconnectDelay(long reconnectDelay) {
		mReconnectDelay = reconnectDelay;
	}

	public RtmpConfig setAutoReconnect(boolean autoReconnect) {
		this.mAutoReconnect = autoReconnect;
		return this;
	}

	public RtmpConfig setUseVirtualConnection(boolean useVirtualConnection) {
		this.mUseVirtualConnection = useVirtualConnection;
		return this;
	}

	public void setClosing(boolean closing) {
		this.mClosing = closing;
	}

	public String getRtmpUrl() {
		return mRtmpUrl;
	}

	public String getPublishName() {
		return mPublishName;
	}

	public String getRecordName() {
		return mRecordName;
	}

	public StreamMode getStreamMode() {
		return mStreamMode;
	}

	public int getMaxConnectTimes() {
		return mMaxConnectTimes;
	}

	public long getReconnectDelay() {
		return mReconnectDelay;
	}

	public boolean isAutoReconnect() {
		return mAutoReconnect;
	}

	public boolean isUseVirtualConnection() {
		return mUseVirtualConnection;
	}

	public boolean isClosing() {
		return mClosing;
	}

}

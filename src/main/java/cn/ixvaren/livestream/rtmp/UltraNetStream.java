/*
 * NetStream subclass that can only be built on an UltraNetConnection, not on any other
 * NetConnection.
 */
package cn.ixvaren.livestream.rtmp;

import com.smaxe.uv.client.NetStream;

/**
 * The stream published on an {@link UltraNetConnection}.
 */
public class UltraNetStream extends NetStream {

	public UltraNetStream(UltraNetConnection connection) {
		super(connection);
	}
}

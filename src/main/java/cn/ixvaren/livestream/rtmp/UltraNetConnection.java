package cn.ixvaren.livestream.rtmp;

import com.smaxe.uv.client.NetConnection;

/**
 * The RTMP connection that the live stream uses.
 */
public class UltraNetConnection extends NetConnection {
}

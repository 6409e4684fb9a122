/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client;

import com.smaxe.uv.Responder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in: connect() opens a TCP connection to the rtmp address (port 1935 unless named)
 * and reports NetConnection.Connect.Success or .Failed; close() reports .Closed. It speaks no
 * RTMP: remote calls get an error status, and a NetStream's publish name and media frames go on
 * the connection in a plain framing (type byte 'P' + UTF name, 'V'/'A' + int length + bytes,
 * 'U' unpublish) that the stand-in server's RtmpIngest reads; it answers a publish with one byte.
 */
public class NetConnection implements INetConnection {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private Object client;
    private volatile Socket socket;

    /**
     * The object is only stored here and never called. The real client invokes its methods when
     * the server calls the client.
     */
    public void client(Object client) {
        this.client = client;
    }

    public void addEventListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void connect(final String url, Object... args) {
        new Thread("NetConnection") {
            @Override
            public void run() {
                try {
                    URI uri = URI.create(url);
                    int port = uri.getPort() > 0 ? uri.getPort() : 1935;
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(uri.getHost(), port), 10000);
                    socket = s;
                    fireStatus("NetConnection.Connect.Success", "Connection succeeded.");
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    fireStatus("NetConnection.Connect.Failed", String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    @Override
    public boolean connected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void call(String procedureName, Responder responder, Object... args) {
        if (responder != null) {
            Map<String, Object> status = new HashMap<String, Object>();
            status.put("level", "error");
            status.put("code", "NetConnection.Call.Failed");
            status.put("description", procedureName + ": not supported");
            responder.onStatus(status);
        }
    }

    @Override
    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
            fireStatus("NetConnection.Connect.Closed", "Connection closed.");
        }
    }

    /** one record of the plain framing on the connection; dropped when not connected */
    synchronized void send(int type, String name, byte[] data) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            java.io.DataOutputStream out = new java.io.DataOutputStream(s.getOutputStream());
            out.writeByte(type);
            if (name != null) {
                out.writeUTF(name);
            }
            if (data != null) {
                out.writeInt(data.length);
                out.write(data);
            }
            out.flush();
        } catch (IOException e) {
            // lost, as a frame on a broken connection is
        }
    }

    /** the server's one-byte answer to a record sent (the stand-in server answers a publish), or -1 */
    int readAnswer() {
        Socket s = socket;
        try {
            return s == null ? -1 : s.getInputStream().read();
        } catch (IOException e) {
            return -1;
        }
    }

    private void fireStatus(String code, String description) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("level", code.endsWith("Success") || code.endsWith("Closed") ? "status" : "error");
        info.put("code", code);
        info.put("description", description);
        for (Listener l : listeners) {
            l.onNetStatus(this, info);
        }
    }
}

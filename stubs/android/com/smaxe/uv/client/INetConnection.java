/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client;

import java.util.Map;

public interface INetConnection {
    interface Listener {
        void onNetStatus(INetConnection source, Map<String, Object> info);

        void onIOError(INetConnection source, String message);

        void onAsyncError(INetConnection source, String message, Exception exception);
    }

    class ListenerAdapter implements Listener {
        @Override
        public void onNetStatus(INetConnection source, Map<String, Object> info) {
        }

        @Override
        public void onIOError(INetConnection source, String message) {
        }

        @Override
        public void onAsyncError(INetConnection source, String message, Exception exception) {
        }
    }

    void connect(String url, Object... args);

    void close();

    boolean connected();
}

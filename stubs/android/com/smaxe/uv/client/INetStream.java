/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client;

import java.util.Map;

public interface INetStream {
    interface Listener {
        void onNetStatus(INetStream source, Map<String, Object> info);

        void onIOError(INetStream source, String message);

        void onAsyncError(INetStream source, String message, Exception exception);
    }

    class ListenerAdapter implements Listener {
        @Override
        public void onNetStatus(INetStream source, Map<String, Object> info) {
        }

        @Override
        public void onIOError(INetStream source, String message) {
        }

        @Override
        public void onAsyncError(INetStream source, String message, Exception exception) {
        }
    }

    void publish(String name, String mode);

    void close();
}

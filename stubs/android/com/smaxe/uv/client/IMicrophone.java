/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client;

import com.smaxe.uv.stream.MediaData;

public interface IMicrophone {
    interface Listener {
        void onAudioData(MediaData data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);
}

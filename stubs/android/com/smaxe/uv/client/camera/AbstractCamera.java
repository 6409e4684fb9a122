/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client.camera;

import com.smaxe.uv.client.ICamera;
import com.smaxe.uv.stream.MediaData;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractCamera implements ICamera {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void fireOnVideoData(MediaData data) {
        for (Listener l : listeners) {
            l.onVideoData(data);
        }
    }
}

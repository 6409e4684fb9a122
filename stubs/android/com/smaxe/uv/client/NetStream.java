/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in: publish() reports NetStream.Publish.Start on a connected connection (else
 * .BadName); close() reports NetStream.Unpublish.Success after a publish. Attached camera and
 * microphone data is taken and dropped.
 */
public class NetStream implements INetStream {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final NetConnection connection;
    private boolean publishing;
    private ICamera camera;
    private IMicrophone microphone;
    private final ICamera.Listener cameraListener = new ICamera.Listener() {
        @Override
        public void onVideoData(com.smaxe.uv.stream.MediaData data) {
        }
    };
    private final IMicrophone.Listener microphoneListener = new IMicrophone.Listener() {
        @Override
        public void onAudioData(com.smaxe.uv.stream.MediaData data) {
        }
    };

    public NetStream(NetConnection connection) {
        this.connection = connection;
    }

    public void addEventListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void publish(String name, String mode) {
        if (connection != null && connection.connected() && name != null) {
            publishing = true;
            fireStatus("NetStream.Publish.Start", name + " is now published.");
        } else {
            fireStatus("NetStream.Publish.BadName", String.valueOf(name));
        }
    }

    public void attachCamera(ICamera camera, int snapshotMilliseconds) {
        if (this.camera != null) {
            this.camera.removeListener(cameraListener);
        }
        this.camera = camera;
        if (camera != null) {
            camera.addListener(cameraListener);
        }
    }

    public void attachAudio(IMicrophone microphone) {
        if (this.microphone != null) {
            this.microphone.removeListener(microphoneListener);
        }
        this.microphone = microphone;
        if (microphone != null) {
            microphone.addListener(microphoneListener);
        }
    }

    @Override
    public void close() {
        attachCamera(null, -1);
        attachAudio(null);
        if (publishing) {
            publishing = false;
            fireStatus("NetStream.Unpublish.Success", "unpublished");
        }
    }

    private void fireStatus(String code, String description) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("code", code);
        info.put("description", description);
        for (Listener l : listeners) {
            l.onNetStatus(this, info);
        }
    }
}

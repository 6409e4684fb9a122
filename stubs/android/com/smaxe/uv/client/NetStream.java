/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in: publish() reports NetStream.Publish.Start once the server has answered on a
 * connected connection (else .BadName); close() reports NetStream.Unpublish.Success after a publish. While published, the
 * attached camera's and microphone's frames are sent on the connection (NetConnection.send).
 */
public class NetStream implements INetStream {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final NetConnection connection;
    private volatile boolean publishing;
    private ICamera camera;
    private IMicrophone microphone;
    private final ICamera.Listener cameraListener = new ICamera.Listener() {
        @Override
        public void onVideoData(com.smaxe.uv.stream.MediaData data) {
            sendMedia('V', data);
        }
    };
    private final IMicrophone.Listener microphoneListener = new IMicrophone.Listener() {
        @Override
        public void onAudioData(com.smaxe.uv.stream.MediaData data) {
            sendMedia('A', data);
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
            connection.send('P', name, null);
            // the server's answer comes later, on the connection's thread, as with a real server
            final String published = name;
            new Thread("NetStream") {
                @Override
                public void run() {
                    if (connection.readAnswer() >= 0) {
                        fireStatus("NetStream.Publish.Start", published + " is now published.");
                    } else {
                        publishing = false;
                        fireStatus("NetStream.Publish.BadName", published);
                    }
                }
            }.start();
        } else {
            fireStatus("NetStream.Publish.BadName", String.valueOf(name));
        }
    }

    /**
     * snapshotMilliseconds is ignored here. Every frame the camera reports is sent while
     * publishing.
     */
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
            connection.send('U', null, null);
            fireStatus("NetStream.Unpublish.Success", "unpublished");
        }
    }

    private void sendMedia(int type, com.smaxe.uv.stream.MediaData data) {
        if (publishing && data instanceof com.smaxe.uv.stream.support.MediaDataByteArray) {
            connection.send(type, null, ((com.smaxe.uv.stream.support.MediaDataByteArray) data).data().array());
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

/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.stream.support;

import com.smaxe.io.ByteArray;
import com.smaxe.uv.stream.MediaData;

public class MediaDataByteArray extends MediaData {
    private final int rtime;
    private final ByteArray data;

    public MediaDataByteArray(int rtime, ByteArray data) {
        this.rtime = rtime;
        this.data = data;
    }

    @Override
    public int rtime() {
        return rtime;
    }

    @Override
    public int size() {
        return data.length();
    }

    public ByteArray data() {
        return data;
    }
}

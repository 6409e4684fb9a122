/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv.stream;

public abstract class MediaData {
    /** Time since the previous frame, ms. */
    public abstract int rtime();

    public abstract int size();
}

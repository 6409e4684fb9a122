/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.io;

public class ByteArray {
    private final byte[] data;

    public ByteArray(byte[] data) {
        this.data = data;
    }

    public byte[] array() {
        return data;
    }

    public int length() {
        return data == null ? 0 : data.length;
    }
}

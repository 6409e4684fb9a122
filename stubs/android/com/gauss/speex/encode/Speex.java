/* Stand-in for the Speex codec (com.gauss.speex.encode), a native library that no registry serves: a plain stand-in with only the members the app calls. */
package com.gauss.speex.encode;

/**
 * Plain stand-in: encode() writes the samples as 16-bit little-endian PCM (no compression).
 */
public class Speex {
    private boolean open;

    /**
     * The compression argument is ignored here, unlike the native codec, which sets its quality
     * from it.
     */
    public int open(int compression) {
        open = true;
        return 0;
    }

    public int encode(short[] lin, int offset, byte[] encoded, int size) {
        if (!open) {
            return 0;
        }
        int n = Math.min(size, Math.min(lin.length - offset, encoded.length / 2));
        for (int i = 0; i < n; i++) {
            short s = lin[offset + i];
            encoded[2 * i] = (byte) s;
            encoded[2 * i + 1] = (byte) (s >> 8);
        }
        return n * 2;
    }

    public void close() {
        open = false;
    }
}

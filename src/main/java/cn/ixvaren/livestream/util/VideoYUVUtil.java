/*
 * Converts NV21 camera frames for encoding: rotateYUV420 turns a frame upright by moving the Y
 * plane pixel by pixel and the chroma plane pair by pair through one index mapping, and the two
 * conversions rearrange only the chroma bytes into NV12 or I420. Every buffer holds width * height
 * * 3 / 2 bytes, with width and height taken as even.
 */
package cn.ixvaren.livestream.util;

/**
 * Conversions of camera preview frames (NV21: Y plane, then interleaved V/U at quarter size).
 */
public class VideoYUVUtil {

	/**
	 * Rotates an NV21 frame of width x height clockwise by the encode rotation that the capturer
	 * gives (setCameraDisplayOrientation: 0, 90, 180 or 270 degrees), so that it stands upright.
	 *
	 * @return true if the rotated frame was written to dst; false if src needs no rotation
	 */
	public static boolean rotateYUV420(byte[] src, byte[] dst, byte[] temp, int width, int height, int rotation) {
		// Rotation 0 or any value not listed leaves dst untouched, so on false dst holds nothing
		// new.
		switch (rotation) {
		case 90:
		case 180:
		case 270:
			rotateNV21(src, dst, width, height, rotation);
			return true;
		default:
			return false;
		}
	}

	private static void rotateNV21(byte[] src, byte[] dst, int w, int h, int degree) {
		int frameSize = w * h;
		// Y plane
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				dst[target(x, y, w, h, degree)] = src[y * w + x];
			}
		}
		// V/U pairs, a (w/2) x (h/2) plane of two-byte entries
		int cw = w / 2, ch = h / 2;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				// The chroma plane goes through the same mapping at half size, so each V/U pair
				// moves as a unit and keeps its byte order.
				int t = target(x, y, cw, ch, degree);
				int s = frameSize + (y * cw + x) * 2;
				dst[frameSize + t * 2] = src[s];
				dst[frameSize + t * 2 + 1] = src[s + 1];
			}
		}
	}

	/** Index in the rotated picture of the point (x, y) of a w x h picture. */
	private static int target(int x, int y, int w, int h, int degree) {
		switch (degree) {
		case 90: // new size h x w
			// For w=4, h=2, the top-left point (0,0) maps to 0*2 + 1 = 1, the top-right of the
			// 2-wide result, as a clockwise turn needs.
			return x * h + (h - 1 - y);
		case 180:
			return (h - 1 - y) * w + (w - 1 - x);
		default: // 270, new size h x w
			return (w - 1 - x) * h + y;
		}
	}

	/** NV21 (V/U) to NV12 (U/V): the Y plane as is, each chroma pair swapped. */
	public static void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
		int frameSize = width * height;
		System.arraycopy(nv21, 0, nv12, 0, frameSize);
		int chromaLength = frameSize / 2;
		// With a 4x2 frame, frameSize is 8 and chromaLength 4, so the loop swaps the pairs at
		// bytes 8-9 and 10-11.
		for (int i = 0; i + 1 < chromaLength; i += 2) {
			nv12[frameSize + i] = nv21[frameSize + i + 1];
			nv12[frameSize + i + 1] = nv21[frameSize + i];
		}
	}

	/** NV21 to I420: the Y plane, then the whole U plane, then the whole V plane. */
	public static void NV21ToI420(byte[] nv21, byte[] i420, int width, int height) {
		int frameSize = width * height;
		int quarter = frameSize / 4;
		System.arraycopy(nv21, 0, i420, 0, frameSize);
		for (int i = 0; i < quarter; i++) {
			i420[frameSize + i] = nv21[frameSize + i * 2 + 1];
			i420[frameSize + quarter + i] = nv21[frameSize + i * 2];
		}
	}
}

/*
 * Helpers for choosing a MediaCodec encoder's input color format: determineColorFormat takes the
 * first YUV 4:2:0 format the codec lists, and isColorFormatSemiPlanar tells whether that format
 * interleaves chroma in pairs, as NV21ToNV12 produces, or keeps separate planes, as NV21ToI420
 * does.
 */
package cn.ixvaren.livestream.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

public class MediaCodecUtil {

	/**
	 * The first YUV 4:2:0 input format that the encoder takes (planar or semi-planar), planar if
	 * it names none of them.
	 */
	public static int determineColorFormat(MediaCodec codec, String mimeType) {
		try {
			MediaCodecInfo.CodecCapabilities caps = codec.getCodecInfo().getCapabilitiesForType(mimeType);
			// The codec's own order decides, so a codec that lists some other format first still
			// yields its first recognized YUV format.
			for (int format : caps.colorFormats) {
				if (isRecognizedFormat(format)) {
					return format;
				}
			}
		} catch (RuntimeException e) {
			// no capabilities for this type: the default below
		}
		// Reached when no listed format is recognized or the capability lookup threw.
		return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	}

	@SuppressWarnings("deprecation")
	private static boolean isRecognizedFormat(int colorFormat) {
		switch (colorFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Semi-planar: Y then interleaved U/V (NV12).
	 */
	@SuppressWarnings("deprecation")
	public static boolean isColorFormatSemiPlanar(int colorFormat) {
		switch (colorFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			return true;
		default:
			return false;
		}
	}
}

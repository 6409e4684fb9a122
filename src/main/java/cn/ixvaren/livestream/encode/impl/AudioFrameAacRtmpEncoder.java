/*
 * Adds a callback path to the AAC encoder. Once a callback is set, the codec header and every AAC
 * packet are each prefixed with a two-byte audio tag header and pushed straight to the callback,
 * and encode returns null. Without a callback each hook falls back to the base behaviour.
 */
package cn.ixvaren.livestream.encode.impl;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.FrameEncodeCallback;
import cn.ixvaren.livestream.encode.FrameType;
import cn.ixvaren.livestream.encode.IFrameEncoderCallbackable;
import cn.ixvaren.livestream.util.DumpUtil;

/****
 * AAC音频编码类的RTMP版本：设置了回调时，为音频头和音频帧加上
 * RTMP音频标签头(0xaf 0x00 / 0xaf 0x01)后交给回调。
 */
public class AudioFrameAacRtmpEncoder extends AudioFrameAacEncoder implements
		IFrameEncoderCallbackable {
	
	private FrameEncodeCallback mEncodeCallback;

	@Override
	public void setEncodeCallback(FrameEncodeCallback encodeCallback) {
		mEncodeCallback = encodeCallback;
	}

	@Override
	protected boolean onSpecHeaderEncoded(byte[] specHeader, int length) {
		// rtmp
		boolean re = false;
		if (mEncodeCallback != null) {
			sendSpecHeader(specHeader, length);
			return true;
		}
		return re;
	}
		

	private void sendSpecHeader(byte[] specHeader, int length) {
		// Example: a 2-byte codec header becomes 4 bytes, 0xaf 0x00 followed by the header; unlike
		// data packets it is sent with the zip flag true.
		byte[] spec = new byte[2 + length];
		spec[0] = (byte) 0xaf;
		spec[1] = (byte) 0x00;
		System.arraycopy(specHeader, 0, spec, 2, specHeader.length);
		if (LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON) {
			DumpUtil.echoHex(tag, "SpecFrame", spec);
		}
		mEncodeCallback.onFrameEncoded(spec, true, FrameType.Audio);
	}

	@Override
	protected boolean onAacFrameEncoded(byte[] frame, int length) {
		boolean re = false;
		if (mEncodeCallback != null) {
			// A packet of length bytes becomes length + 2; returning true makes the base encoder
			// restart its buffer, so each packet is sent on its own.
			byte[] audioEfic = new byte[2 + length];
			audioEfic[0] = (byte) 0xaf;
			audioEfic[1] = (byte) 0x01;
			System.arraycopy(frame, 0, audioEfic, 2, length);
			if (LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON) {
				DumpUtil.echoHex(tag, "ACCFrame", audioEfic);
			}
			//交给回调
			mEncodeCallback.onFrameEncoded(audioEfic, false, FrameType.Audio);
			re = true;
		} else {// 没有回调时使用父类的处理
			re = super.onAacFrameEncoded(frame, length);
		}
		return re;
	}

	@Override
	protected boolean onFrameEncoded(byte[] frame, int length) {
		boolean re = false;
		if (mEncodeCallback != null) {
			// Every packet has already gone to the callback, so claiming the whole result makes
			// encode return null and the queue's callback path receives nothing more.
			re = true;
		} else {
			re = super.onFrameEncoded(frame, length);
		}
		return re;
	}
}

/*
 * Repackages the H.264 output of VideoFrameAvcEncoder into FLV video tag bodies for RTMP and hands
 * them to a FrameEncodeCallback. The config output becomes an AVC sequence header built from its
 * SPS and PPS, and each key or other frame becomes an AVC NALU packet whose start code is replaced
 * by a four-byte length. With a callback set, the I/P hooks report each frame as handled, so the
 * base class keeps nothing and encode returns null. Without one, encode returns the base Annex-B
 * bytes, but key frames no longer carry the config prefix.
 */
package cn.ixvaren.livestream.encode.impl;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.FrameEncodeCallback;
import cn.ixvaren.livestream.encode.FrameType;
import cn.ixvaren.livestream.encode.IFrameEncoderCallbackable;
import cn.ixvaren.livestream.util.DumpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VideoFrameAvcRtmpEncoder extends VideoFrameAvcEncoder implements IFrameEncoderCallbackable {

    /**
     * May be null, which makes every hook fall back to the base behaviour.
     */
    private FrameEncodeCallback mEncodeCallback;

    @Override
    public void setEncodeCallback(FrameEncodeCallback encodeCallback) {
        mEncodeCallback = encodeCallback;
    }

    @Override
    protected boolean onConfigEncoded(byte[] frame, int frameLength) {
        // The base class ignores this return value.
        boolean isHandle = mEncodeCallback != null;

        if (isHandle) {
            sendSpsPps(frame, frameLength);
        }

        return isHandle;
    }

    private void sendSpsPps(byte[] frame, int frameLength) {
        byte[] sps = null;
        byte[] pps = null;
        // Skips an assumed four-byte start code, then looks for the next 00 00 00 01; only
        // four-byte separators match, and frameLength is unused. Example: 4+10+4+4 = 22 bytes ends
        // the match with spsi 18, so sps is 10 bytes from index 4 and pps the 4 bytes from index
        // 18.
        int spsi = 4;
        while (spsi < frame.length) {
            int slen = 0;
            if ((frame[spsi++]) == 0x00) {
                slen++;
                if ((frame[spsi++]) == 0x00) {
                    slen++;
                    if ((frame[spsi++]) == 0x00) {
                        slen++;
                        if ((frame[spsi++]) == 0x01) {
                            slen++;
                            sps = new byte[spsi - 4 - slen];
                            pps = new byte[frame.length - spsi];
                            System.arraycopy(frame, 4, sps, 0, sps.length);
                            System.arraycopy(frame, spsi, pps, 0, pps.length);
                            break;
                        }
                    }
                }
            }
        }

        if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
            DumpUtil.echoHex(tag, "sps", sps);
            DumpUtil.echoHex(tag, "pps", pps);
        }

        byte[] sendData;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        DataOutputStream outData = new DataOutputStream(outBuffer);
        try {
            // Header: 0x17 is key frame plus codec id 7 (AVC), 0x00 marks a sequence header, then
            // three zero bytes of composition time.
            outData.writeByte(0x17);
            outData.writeByte(0x00);
            outData.writeByte(0);
            outData.writeByte(0);
            outData.writeByte(0);
            // Record version 1, then profile, compatibility and level copied from SPS bytes 1 to
            // 3.
            outData.writeByte(0x01);
            outData.writeByte(sps[1]);
            outData.writeByte(sps[2]);
            outData.writeByte(sps[3]);
            // 0xff holds reserved bits and a NALU length size of four bytes, matching
            // onIPFrameEncoded; 0xe1 holds reserved bits and an SPS count of one.
            outData.writeByte(0xff);
            outData.writeByte(0xe1);
            // 16-bit big-endian length, as also used for the PPS below.
            outData.writeByte(sps.length >> 8);
            outData.writeByte(sps.length & 0xff);
            outData.write(sps);

            outData.writeByte(0x01);
            outData.writeByte(pps.length >> 8);
            outData.writeByte(pps.length & 0xff);
            outData.write(pps);
            sendData = outBuffer.toByteArray();

            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                DumpUtil.echoHex(tag, "SPS&PPS-Frame", sendData);
            }
            // Sent with the key flag true.
            mEncodeCallback.onFrameEncoded(sendData, true, FrameType.Video);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Omits the config prefix because the decoder receives it through the sequence header.
     */
    @Override

    protected int processIFrame(byte[] outData, int outPos) {
        //关键帧
        System.arraycopy(outData, 0, mTargetFrame, outPos, outData.length);
        outPos += outData.length;

        if (onIFrameEncoded(mTargetFrame, outPos)) {
            outPos = 0;
        }

        return outPos;
    }

    @Override
    protected boolean onIFrameEncoded(byte[] frame, int frameLength) {
        return onIPFrameEncoded(frame, true, frameLength);
    }

    @Override
    protected boolean onPFrameEncoded(byte[] frame, int frameLength) {
        return onIPFrameEncoded(frame, false, frameLength);
    }


    /**
     * Example: a 1000-byte frame with a four-byte start code gives len 996 and a 1005-byte packet
     * with length bytes 00 00 03 E4.
     */
    private boolean onIPFrameEncoded(byte[] frame, boolean iframe, int frameLength) {
        boolean isHandle = mEncodeCallback != null;

        if (isHandle) {
            int separatorLength = getSeparatorLength(frame);
            int len = frameLength - separatorLength;
            byte[] outBuf = new byte[len + 9];
            // 0x27 is an inter frame with codec id 7; key frames use 0x17.
            outBuf[0] = 0x27;
            if (iframe) {
                outBuf[0] = 0x17;
            }
            // Packet type 1 is NALU, followed by a zero composition time.
            outBuf[1] = 0x01; // nal unit
            outBuf[2] = 0x00;
            outBuf[3] = 0x00;
            outBuf[4] = 0x00;

            // Big-endian length replacing the start code.
            outBuf[5] = (byte) (len >> 24);
            outBuf[6] = (byte) (len >> 16);
            outBuf[7] = (byte) (len >> 8);
            outBuf[8] = (byte) (len & 0xff);
            // Only the leading start code is removed; the rest is copied after the nine-byte
            // header.
            System.arraycopy(frame, separatorLength, outBuf, 9, len);

            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                DumpUtil.echoHex(tag, "Avcframe", outBuf);
            }

            mEncodeCallback.onFrameEncoded(outBuf, iframe, FrameType.Video);
        }

        // True makes the base reset its position, so nothing accumulates.
        return isHandle;
    }

    @Override
    protected boolean onFrameEncoded(byte[] frame, int frameLength) {
        // With a callback set this returns true, telling the base class to skip its result.
        boolean isHandle = mEncodeCallback != null;
        if (!isHandle) {
            return super.onFrameEncoded(frame, frameLength);
        }

        return isHandle;
    }

}

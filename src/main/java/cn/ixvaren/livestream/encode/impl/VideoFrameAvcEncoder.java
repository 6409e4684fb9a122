/*
 * Encodes raw NV21 frames to H.264 with an Android MediaCodec and returns the Annex-B bytes
 * produced during each call. encode first converts the frame (optional rotation, then NV12 or I420
 * to match the encoder's colour format), queues it with a timestamp, and then drains whatever
 * output is ready. Each output buffer is classified by NAL type as configuration, key or other
 * frame and passed through an overridable process/on hook pair. Two byte arrays sized for one
 * YUV420 frame are shared: mTempFrame holds the converted input, and mTargetFrame first receives
 * the conversion and later collects the encoded bytes. encode returns null until open has run,
 * while paused, and after close.
 */
package cn.ixvaren.livestream.encode.impl;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.IFrameCustomOutput;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;
import cn.ixvaren.livestream.util.DumpUtil;
import cn.ixvaren.livestream.util.MediaCodecUtil;
import cn.ixvaren.livestream.util.VideoYUVUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoFrameAvcEncoder implements IVideoFrameEncoder {

    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    protected String tag = getClass().getSimpleName();

    public static final String MIME_TYPE = "video/avc";
    /**
     * Microseconds per dequeueOutputBuffer wait; kept short so encode returns soon when the codec
     * has nothing ready.
     */
    private static final int TIMEOUT_USEC = 50;

    /**
     * Created anew by every open; close stops and releases it but does not clear the field.
     */
    private MediaCodec mMediaCodec;

    /**
     * Set only at the end of a successful open and cleared by close.
     */
    private boolean mOpen;

    /**
     * Only gates encode; the codec keeps running while paused.
     */
    private boolean mPause;

    protected int mFrameRate;
    private int mBitRate;

    //--h264处理相关
    private long mFrameIndex;

    /**
     * 编码的输出
     */
    private IFrameCustomOutput mRawH264Output;
    //处理中间使用的临时帧,内存复用
    private byte[] mTempFrame = null;
    //config时候的序列
    protected byte[] mInfo;

    /**
     * 最终结果帧数据输出
     */
    protected byte[] mTargetFrame;
    /**
     * Must be set before open, which derives the buffer sizes and codec format from these
     * dimensions.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * 目标编码格式
     */
    private int mColorFormat;

    /**
     * When true, open configures the codec with width and height swapped, e.g. 1280x720 input
     * gives a 720x1280 format.
     */
    private boolean mRotateEncoder;

    /**
     * Takes effect at the next open; changing it while open leaves the existing buffers and codec
     * as they are.
     */
    @Override
    public VideoFrameAvcEncoder setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        return this;
    }

    /**
     * Used as KEY_FRAME_RATE and as the divisor in computePresentationTime, so it must be non-zero
     * before frames are encoded.
     */
    public VideoFrameAvcEncoder setFrameRate(int frameRate) {
        this.mFrameRate = frameRate;
        return this;
    }


    public VideoFrameAvcEncoder setBitRate(int bitRate) {
        this.mBitRate = bitRate;
        return this;
    }

    public VideoFrameAvcEncoder setRotateEncoder(boolean rotateEncoder) {
        this.mRotateEncoder = rotateEncoder;
        return this;
    }

    public void setRawH264Output(IFrameCustomOutput rawH264Output) {
        this.mRawH264Output = rawH264Output;
    }

    /**
     * A non-null result is a new array; null also comes back when no output was ready yet or
     * onFrameEncoded asked to skip.
     */
    @Override
    public byte[] encode(byte[] frame, int rotation) {
        if (isOpen() && !isPause()) {
            return doH264Encode(doPreConvert(frame, rotation), rotation);
        } else {
            return null;
        }
    }

    private byte[] doPreConvert(byte[] frame, int rotation) {
        // A true result means a rotated frame was written to mTempFrame, which then becomes the
        // source for colour conversion.
        if (VideoYUVUtil.rotateYUV420(frame, mTempFrame, mTargetFrame, mVideoWidth, mVideoHeight, rotation)) {
            frame  = mTempFrame;
        }

        if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
            Log.v(tag, "NV21ToNV12");
        }
        // Semi-planar encoders get NV12 (interleaved UV); any other format gets planar I420.
        if (MediaCodecUtil.isColorFormatSemiPlanar(mColorFormat)) {
            VideoYUVUtil.NV21ToNV12(frame, mTargetFrame, mVideoWidth, mVideoHeight);
        } else {
            VideoYUVUtil.NV21ToI420(frame, mTargetFrame, mVideoWidth, mVideoHeight);
        }

        // The converted frame is moved out of mTargetFrame because doH264Encode reuses
        // mTargetFrame to assemble the encoded output.
        System.arraycopy(mTargetFrame, 0, mTempFrame, 0, mTempFrame.length);
        return mTempFrame;
    }

    @SuppressWarnings("deprecation")
    private byte[] doH264Encode(byte[] frame, int rotation) {
        final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        final ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();


        // A timeout of -1 waits until an input buffer is free, so the frame is queued rather than
        // dropped; mFrameIndex advances only after queueing, keeping timestamps consecutive.
        final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            final long pts = computePresentationTime(mFrameIndex);
            final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(frame);
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, frame.length, pts, 0);
            mFrameIndex++;
        }

        int outPos = 0;

        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Output may belong to earlier input because of codec latency; any negative result,
        // including the info codes, ends the drain for this call.
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        while (outputBufferIndex >= 0) {
            final ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            // Bytes are copied out so the buffer can go back to the codec before the hooks use
            // them.
            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);

            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                Log.v(tag, "flags " + bufferInfo.flags);
                DumpUtil.echoHex(tag, "outData", outData);
            }
            if (isConfigFrame(outData)) {
                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    Log.v(tag, "processConfigFrame");
                }
                if (mRawH264Output != null) {
                    mRawH264Output.output(outData, 0, outData.length);
                }
                // The config frame resets the position to 0, discarding anything already collected
                // in this call.
                outPos = processConfigFrame(outData, outPos);
            } else if (isKeyFrame(outData)) {
                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    Log.v(tag, "processIFrame");
                }
                if (mRawH264Output != null) {
                    mRawH264Output.output(outData, 0, outData.length);
                }
                outPos = processIFrame(outData, outPos);
            } else {
                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    Log.v(tag, "processPFrame");
                }
                if (mRawH264Output != null) {
                    mRawH264Output.output(outData, 0, outData.length);
                }
                outPos = processPFrame(outData, outPos);
            }
            // Render flag false because the codec has no output surface.
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        }

        byte[] result = null;
        // Example: one 3000-byte P frame not consumed by its hook leaves outPos 3000, so a
        // 3000-byte copy is returned unless onFrameEncoded skips it.
        if (outPos > 0) {
            boolean isSkip = onFrameEncoded(mTargetFrame, outPos);
            if (!isSkip) {
                result = new byte[outPos];
                System.arraycopy(mTargetFrame, 0, result, 0, outPos);

                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    DumpUtil.echoHex(tag, "H264Result", result);
                }
            }
        }

        return result;
    }

    //------------------------------------------frame encode----------------------------------------

    protected int processConfigFrame(byte[] outData, int outPos) {
        // The config (SPS and PPS) is kept for prefixing to later key frames; the hook's return
        // value is ignored and 0 is always returned.
        mInfo = new byte[outData.length];
        System.arraycopy(outData, 0, mInfo, 0, outData.length);

        onConfigEncoded(mInfo, outData.length);

        return 0;
    }

    protected int processIFrame(byte[] outData, int outPos) {
        //关键帧
        System.arraycopy(mInfo, 0, mTargetFrame, outPos, mInfo.length);
        // Prefixes each key frame with the stored config and so needs a config frame to have
        // arrived first; e.g. 30 config bytes plus an 8000-byte IDR at position 0 gives outPos
        // 8030.
        outPos += mInfo.length;

        System.arraycopy(outData, 0, mTargetFrame, outPos, outData.length);
        outPos += outData.length;

        // True from the hook means it took the bytes, so the position resets and this frame is
        // left out of the result.
        if (onIFrameEncoded(mTargetFrame, outPos)) {
            outPos = 0;
        }

        return outPos;
    }

    protected int processPFrame(byte[] outData, int outPos) {
        //非关键帧
        System.arraycopy(outData, 0, mTargetFrame, outPos, outData.length);
        // Appended after whatever this call has already collected.
        outPos += outData.length;

        if (onPFrameEncoded(mTargetFrame, outPos)) {
            outPos = 0;
        }

        return outPos;
    }


    //------------------------------------------callback--------------------------------------------

    protected boolean onConfigEncoded(byte[] frame, int frameLength) {
        // The default hooks consume nothing, so every frame's bytes stay in the result.
        return false;
    }

    protected boolean onIFrameEncoded(byte[] frame, int frameLength) {
        return false;
    }

    protected boolean onPFrameEncoded(byte[] frame, int frameLength) {
        return false;
    }

    /**
     * 每一帧回调
     *
     * @param frame
     * @param frameLength
     * @return true:跳过该帧,false:不跳过该帧
     */
    protected boolean onFrameEncoded(byte[] frame, int frameLength) {
        // Called at most once per encode, and only when outPos is above 0, with mTargetFrame
        // holding outPos bytes.
        return false;
    }

    /**
     * Microseconds: a fixed offset of 132 plus index times one million over the frame rate,
     * computed in long; at 25 fps frame 50 gives 2,000,132.
     */
    private long computePresentationTime(long frameIndex) {
        //固定的时间偏移
        int timeoffset = 3 * 44;
        return timeoffset + 1000L * 1000 * frameIndex / mFrameRate;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void open() {
        // Repeated calls while open do nothing.
        if (!mOpen) {
            // YUV420 uses 1.5 bytes per pixel, e.g. 1280x720 gives 1,382,400; arrays are
            // reallocated only when that size changes.
            int frameLength = (mVideoWidth * mVideoHeight * 3) / 2;
            if (mTempFrame == null || mTempFrame.length != frameLength) {
                mTempFrame = new byte[frameLength];
            }

            if (mTargetFrame == null || mTargetFrame.length != frameLength) {
                mTargetFrame = new byte[frameLength];
            }

            try {
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                // Wrapped unchecked, leaving mOpen false.
                throw new RuntimeException(e);
            }
            // This choice later decides between NV12 and I420 in doPreConvert.
            mColorFormat = MediaCodecUtil.determineColorFormat(mMediaCodec, MIME_TYPE);

            final MediaFormat format;
            if (mRotateEncoder) {
                format = MediaFormat.createVideoFormat(MIME_TYPE, mVideoHeight, mVideoWidth);
            } else {
                format = MediaFormat.createVideoFormat(MIME_TYPE, mVideoWidth, mVideoHeight);
            }

            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            //目标颜色格式
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);

            format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);//动态码率

            // Level 3.1; KEY_I_FRAME_INTERVAL below is in seconds.
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);//指定level
            /**
             * I 帧间隔10s
             */
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

            // No surface or crypto, as input arrives through byte buffers.
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();

            //自定义输出初始化
            if (mRawH264Output != null) {
                mRawH264Output.open();
            }

            // Set last so an exception above leaves the encoder closed.
            mOpen = true;
        }
    }

    @Override
    public void close() {
        // Exceptions from stop or release are swallowed so the buffers are still dropped and the
        // raw output still closed.
        if (isOpen()) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
            }
            mTempFrame = null;
            mInfo = null;
            mTargetFrame = null;

            //自定义输出close处理
            if (mRawH264Output != null) {
                mRawH264Output.close();
            }
        }

        mOpen = false;
    }

    @Override
    public void pause() {
        mPause = true;
    }

    @Override
    public void resume() {
        mPause = false;
    }

    @Override
    public boolean isOpen() {
        return mOpen;
    }

    @Override
    public boolean isPause() {
        return mPause;
    }

    /**
     * data must start with an Annex-B start code of at least three bytes; a zero third byte means
     * 00 00 00 01 (4), otherwise 00 00 01 (3).
     */
    protected static int getSeparatorLength(byte[] data) {
        int prefixlen;
        if (data[2] == 0) {
            prefixlen = 4;
        } else {
            prefixlen = 3;
        }
        return prefixlen;
    }

    /**
     * The NAL type is the low five bits of the byte after the start code, e.g. 00 00 00 01 67
     * gives 0x67 & 0x1f = 7.
     */
    protected static int getNalType(byte[] data) {
        //头三位或头4位是头
        int prefixlen = getSeparatorLength(data);
        //最后5位才是nal类型
        int nalType = data[prefixlen] & 0x1f;
        return nalType;
    }

    /**
     * Type 7 is a sequence parameter set, with which the codec's config output begins.
     */
    protected static boolean isConfigFrame(byte[] data) {
        return getNalType(data) == 0x07;
    }

    /**
     * Type 5 is an IDR slice.
     */
    protected static boolean isKeyFrame(byte[] data) {
        return getNalType(data) == 0x05;
    }

}

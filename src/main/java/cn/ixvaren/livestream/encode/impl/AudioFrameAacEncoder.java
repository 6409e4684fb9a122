/*
 * Wraps an Android MediaCodec AAC encoder that turns each submitted block of PCM into zero or more
 * AAC packets, collecting the packets from one encode call in a growable byte buffer. Callers set
 * the sample rate and bit rate, then call open, which configures a mono AAC-LC codec and allocates
 * the buffer; encode must run between open and close. Subclasses hook in through
 * onSpecHeaderEncoded, onAacFrameEncoded and onFrameEncoded. Returning true from the frame hook
 * empties the buffer after each packet, and returning true from the whole-call hook makes encode
 * return null instead of a copy.
 */
package cn.ixvaren.livestream.encode.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.util.DumpUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/****
 * 基于MediaCodec的AAC音频编码类,需要用外部的队列在多线程的情况下使用。
 */
public class AudioFrameAacEncoder implements IAudioFrameEncoder {
	
	protected String tag = getClass().getSimpleName();
	//audio编码类型为mp4a-latm
	public static final String MIME_TYPE = "audio/mp4a-latm";
	private MediaCodec mMediaCodec;
	private int mSampleRate;
	private int mBitRate;
	private boolean mPause;
	private boolean mOpen;
	private byte[] mAacBuff;
    //存放AAC的音频头数据
	private byte[] mSpecHeader;

	/**
	 * An IOException from codec creation is rethrown unchecked, so construction fails rather than
	 * leaving mMediaCodec null.
	 */
	@SuppressWarnings("deprecation")
	public AudioFrameAacEncoder() {
		try {
			mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/***
	 * 配置ENCODER 参数
	 * @param sampleRate
	 * @return
	 */
	
	public AudioFrameAacEncoder setSampleRate(int sampleRate) {
		this.mSampleRate = sampleRate;
		return this;
	}
	/***
	 * 配置ENCODER 参数
	 * @param bitRate
	 * @return
	 */
	public AudioFrameAacEncoder setBitRate(int bitRate) {
		this.mBitRate = bitRate;
		return this;
	}
    
	/***
	 * 针对AAC的音频编码函数
	 * 输入数据送入编码器，取出的编码结果：音频头交给processSpecHeader，
	 * 音频帧依次存入mAacBuff
	 */
	@Override
	public byte[] encode(byte[] frame) {
		// While paused, the input is discarded and nothing is fed to the codec.
		if (mPause) {
			return null;
		}
		//首先得到输入buffer和输出buffer
		ByteBuffer[] inputByteBuffers = mMediaCodec.getInputBuffers();
		ByteBuffer[] outputByteBuffers = mMediaCodec.getOutputBuffers();
		ByteBuffer inputByteBuffer;
		/*
		 * 把音频数据分段送入编码器
		 */
		int w = 0;
		// Splits the input across as many codec input buffers as needed; dequeueInputBuffer(-1)
		// blocks until one is free, and each chunk is queued with presentation time 0 and no
		// flags. Example: if each buffer holds 4096 bytes, a 5000-byte frame goes in as 4096 then
		// 904.
		while (w < frame.length) {
			//取得一个输入缓冲区的编号，然后在这个编号中存入数据
			int index = mMediaCodec.dequeueInputBuffer(-1);
			if (index >= 0) {
			inputByteBuffer = inputByteBuffers[index];
			inputByteBuffer.clear();
			int size = frame.length - w;
			if (size > inputByteBuffer.remaining()) {
				size = inputByteBuffer.remaining();
				}
			inputByteBuffer.put(frame, w, size);
				w += size;
			mMediaCodec.queueInputBuffer(index, 0, size, 0, 0);
		 }
		}
		/*
		 * 从编码器取出压缩后的AAC数据
		 */
		//创建一个缓存的信息
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		//取得输出缓冲区的index
		int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		int pos = 0;
		//当outputBuffer不为空
		while (outputBufferIndex >= 0) {
			ByteBuffer outputBuffer = outputByteBuffers[outputBufferIndex];
			outputBuffer.position(bufferInfo.offset);
			outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
			byte[] outData = new byte[bufferInfo.size];
			// ByteBuffer转换为数组
			outputBuffer.get(outData);

			if (LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON) {
				Log.v(tag, "flags " + bufferInfo.flags);
				DumpUtil.echoHex(tag, "outData", outData);
			}
			//如果是spechead
			if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				//处理音频头
				processSpecHeader(outData, pos);
			} else {
				//处理音频帧
				pos = processAacFrame(outData, pos);
			}
			//释放已读取的输出缓冲区
			mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			//再次循环探测是否还有数据
			outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		}

		// 查看编码后是否还有数据
		if (pos > 0) {
			// 回调编码回调函数
			if (onFrameEncoded(mAacBuff, pos)) {
				//数据已由回调处理
				return null;
			}
			//复制到新的数组中返回
			byte[] result = new byte[pos];
			// A fresh array is returned because mAacBuff is overwritten by the next call.
			System.arraycopy(mAacBuff, 0, result, 0, pos);
			if (LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON) {
				DumpUtil.echoHex(tag, "AACResult", result);
			}
			return result;
		} else {
			return null;
		}
	}
	/****
	 * 保存音频头并回调onSpecHeaderEncoded
	 * @param outData
	 * @param pos
	 * @return
	 */
	protected int processSpecHeader(byte[] outData, int pos) {
		// Each new config buffer replaces the previously stored header.
		mSpecHeader = new byte[outData.length];
		System.arraycopy(outData, 0, mSpecHeader, 0, mSpecHeader.length);
		if (LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON) {
			DumpUtil.echoHex(tag, "mSpecHeader", mSpecHeader);
		}
		onSpecHeaderEncoded(mSpecHeader, mSpecHeader.length);
		return 0;
	}

	/***
	 * 把音频帧追加到mAacBuff中
	 * 
	 * @param outData
	 * @param pos
	 * @return 回调已处理时返回0，否则返回mAacBuff中数据的新长度
	 */
	protected int processAacFrame(byte[] outData, int pos) {
		int iBaseOffset = pos;
		// mAacBuff starts at 1024 bytes and grows when the frames accumulated in one encode call
		// do not fit.
		if (iBaseOffset + outData.length > mAacBuff.length) {
			// Example: with a 1024-byte buffer, pos 900 and a 300-byte packet, 1200 exceeds 1024,
			// so the buffer grows to max(2048, 1200) = 2048 and the packet is stored at offset
			// 900.
			mAacBuff = Arrays.copyOf(mAacBuff, Math.max(mAacBuff.length * 2, iBaseOffset + outData.length));
		}
		System.arraycopy(outData, 0, mAacBuff, iBaseOffset, outData.length);
		iBaseOffset += outData.length;
		//如果回调已处理这些数据，重新从头开始存放
		if (onAacFrameEncoded(mAacBuff, iBaseOffset)) {
			return 0;
		} else {
			return iBaseOffset;
		}
	}

	/****
	 * 回调编码后的specHeader，返回true表示已处理
	 * 
	 * @param specHeader
	 * @return
	 */
	protected boolean onSpecHeaderEncoded(byte[] specHeader, int length) {
		// The base hooks return false, so a plain instance keeps every packet and encode returns
		// them concatenated.
		return false;
	}

	
	/***
	 * 回调编码后的音频帧数据，返回true表示已处理
	 * 
	 * @param frame
	 * @return
	 */
	protected boolean onAacFrameEncoded(byte[] frame, int length) {
		return false;
	}


	/***
	 * 回调本次编码得到的全部数据，返回true表示已处理，encode将返回null
	 * @param frame
	 * @param length
	 * @return
	 */
	protected boolean onFrameEncoded(byte[] frame, int length) {
		return false;
	}

	@Override
	public void open() {
		// Calling open again while open is ignored, so the codec is not configured twice.
		if (mOpen) {
			return;
		}
		mAacBuff = new byte[1024];
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, MIME_TYPE);//audio/mp4a-latm
		//单声道
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);// 声道数
		// mSampleRate and mBitRate must be set before open; otherwise they are still 0 here.
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate); // 采样率
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate); // 比特率
		//一个编码方式 AACObjectLC
		format.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectLC);//2
		
        //编码形式
		mMediaCodec.configure(format, null, null,
				MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();
		mOpen = true;
	}

	@Override
	public void close() {
		// Exceptions from stopping or releasing the codec are swallowed, so close always ends with
		// mOpen false and the buffer dropped.
		if (mOpen) {
			try {
				mMediaCodec.stop();
				mMediaCodec.release();
			} catch (Exception e) {
			}
			mAacBuff = null;
		}
		mOpen = false;
	}

	@Override
	public void pause() {
		this.mPause = true;
	}

	@Override
	public void resume() {
		this.mPause = false;
	}

	@Override
	public boolean isOpen() {
		return mOpen;
	}

	@Override
	public boolean isPause() {
		return mPause;
	}
}

/*
 * Runs a single worker that drains a shared queue of raw audio and video frames through the
 * configured encoders and passes each non-null result to the registered callback. Producers call
 * submit, which enqueues the frame and wakes the worker through mLockObj. The worker, started by
 * startProcess, opens both encoders and loops in processQueue until stopProcess sets mDestroyed
 * and notifies; it then closes the encoders in reverse order. Frames are accepted only while
 * receiving is resumed and the worker has cleared mDestroyed, so anything submitted before the
 * worker reaches processQueue is dropped. Encoders that accept a callback are wired to this
 * object, so their output also flows through onFrameEncoded.
 */
package cn.ixvaren.livestream.encode;

import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FrameEncodeProcess extends Thread implements FrameEncodeCallback {
	protected String tag = getClass().getSimpleName();
	/**
	 * Shared between submitting threads and the worker; the concurrent queue lets submit and poll
	 * run without the lock, which is used only for waiting and waking.
	 */
	private Queue<FrameData> mFrameQueue = new ConcurrentLinkedQueue<FrameData>();
	private static final int MAX_QUEUE_SIZE = 500; //最大500帧
	private IVideoFrameEncoder mVideoEncoder;
	private IAudioFrameEncoder mAudioEncoder;
	private FrameEncodeCallback mEncodeCallback;
	/**
	 * Starts true and is cleared only by the worker in run, so until the worker is running it also
	 * makes submit reject frames; stopProcess sets it back to end the loop.
	 */
	private boolean mDestroyed = true;
	private boolean mPauseReceive = true;
	private boolean mStarted;
	private Object mLockObj = new Object();
	
	/***
	 * 把视频帧或音频帧的数据提交给待编码队列，队列满时丢弃最早的帧
	 * @param data
	 * @param frameType
	 * @param rotation 
	 */
	public void submit(byte[] data, FrameType frameType, int rotation) {
		if (mDestroyed || mPauseReceive) {
			return;
		}
		// Bounds memory when encoding falls behind: once more than 500 frames are waiting, the
		// oldest is discarded before the new one is added, so the newest data is kept.
		if (mFrameQueue.size() > MAX_QUEUE_SIZE) {
			mFrameQueue.poll();
		}
		mFrameQueue.offer(new FrameData(data, frameType,rotation));
		if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
			Log.v(tag, "Queue size: " + mFrameQueue.size());
		}
		// Notifying under the same lock the worker waits on means a frame offered just before the
		// worker waits still wakes it.
		synchronized (mLockObj) {
			mLockObj.notifyAll();
		}
	}

	public void startProcess() {
		resumeReceive();
		// A Thread can be started only once, so each start after a stop runs this loop on a new
		// thread; mStarted keeps repeated startProcess calls from starting a second one.
		if (!mStarted) {
			new Thread(this).start();
			mStarted = true;
		}
	}

	public void stopProcess() {
		pauseReceive();
		// The flag is set before notifying so that the woken worker sees it and leaves
		// processQueue, after which run closes the encoders.
		mDestroyed = true;
		synchronized (mLockObj) {
			mLockObj.notifyAll();
		}
		mStarted = false;
	}

	public void pauseReceive() {
		mPauseReceive = true;
	}

	public void resumeReceive() {
		mPauseReceive = false;
	}

	/**
	 * 编码线程主体，阻塞直到处理结束
	 */
	@Override
	public void run() {
		// This object is built with no Runnable target, so the inherited run does nothing here.
		super.run();
		//开启视频编码器
		if (mVideoEncoder != null) {
			mVideoEncoder.open();
		}
		// The nested try blocks close the audio encoder before the video encoder, and still close
		// the video encoder if opening the audio encoder throws.
		try {
			//开启音频编码器
			if (mAudioEncoder != null) {
				mAudioEncoder.open();
			}
			try {
				// Cleared only after both encoders are open, so submit starts accepting frames
				// only once they can be encoded.
				mDestroyed = false;
				processQueue();
				mDestroyed = true;
			} finally {
				//关闭音频编码器
				if (mAudioEncoder != null) {
					mAudioEncoder.close();
				}
			}
		} finally {
			//关闭视频编码器
			if (mVideoEncoder != null) {
				mVideoEncoder.close();
			}
		}
	}
    
	/***
	 * 关键函数：处理队列
	 */
	private void processQueue() {
		/*-----------------基本判断-----------------*/
		while (true) {
			if (isInterrupted() || mDestroyed) {
				break;
			}
			FrameData data;
			byte[] frame;
			/*--------------检查队列不为空--------------*/
			while ((data = mFrameQueue.poll()) != null) {
				frame = null;
				/*---------对视频和音频，选择相应编码器编码---------*/
				if (data.getFrameType() == FrameType.Video) {
					if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
						Log.v(tag, "Encoding video frame, length = " + data.getFrame().length);
					}
					// A video encoder must be set whenever video frames are submitted, and
					// likewise an audio encoder for audio frames.
					frame = mVideoEncoder.encode(data.getFrame(),data.getRotation());
				} else if (data.getFrameType() == FrameType.Audio) {
					if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
						Log.v(tag, "Encoding audio frame, length = " + data.getFrame().length);
					}
					frame = mAudioEncoder.encode(data.getFrame());
				}
				/*--------------编码结束--------------*/
				//回调编码结果
				onFrameEncoded(frame, false, data.getFrameType());
				if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
					Log.v(tag, "Queue size: " + mFrameQueue.size());
				}
			}
			/*--------------队列已空，等待新数据--------------*/
			if (isInterrupted() || mDestroyed) {
				break;
			} else {
				synchronized (mLockObj) {
					try {
						// Woken by submit or stopProcess. The stop flag is read under the lock that
						// stopProcess notifies under, so a stop between the check above and here is
						// not missed; the outer loop then rechecks the stop conditions.
						if (!mDestroyed) {
							mLockObj.wait();
						}
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/***
	 * 数据编码完成后的回调
	 */
	@Override
	public void onFrameEncoded(byte[] frame, boolean zip, FrameType frameType) {
		// A null result, from a paused encoder or from one that already delivered its output, is
		// only logged; a non-null result requires mEncodeCallback to have been set.
		if (frame != null) {
			if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
				Log.v(tag, "Encode frame finished, type = " + frameType.name() 
						+ ", length = " + frame.length);
			}
			//回调mEncodeCallback的onFrameEncoded
			mEncodeCallback.onFrameEncoded(frame, zip, frameType);
		} else {
			if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
				Log.v(tag, "Encode frame return null, type = " + frameType.name());
			}
		}
	}

	//设置实际的编码器
	public void setVideoEncoder(IVideoFrameEncoder videoEncoder) {
		mVideoEncoder = videoEncoder;
		// Registering this object lets the encoder push extra packets, such as codec headers, down
		// the same callback path as returned frames.
		if (mVideoEncoder instanceof IFrameEncoderCallbackable) {
			((IFrameEncoderCallbackable) mVideoEncoder).setEncodeCallback(this);
		}
	}

	//设置实际的编码器
	public void setAudioEncoder(IAudioFrameEncoder audioEncoder) {
		mAudioEncoder = audioEncoder;
		if (mAudioEncoder instanceof IFrameEncoderCallbackable) {
			((IFrameEncoderCallbackable) mAudioEncoder).setEncodeCallback(this);
		}
	}
    
	public void setEncodeCallback(FrameEncodeCallback encodeCallback) {
		this.mEncodeCallback = encodeCallback;
	}

	public IVideoFrameEncoder getVideoEncoder() {
		return mVideoEncoder;
	}

	public IAudioFrameEncoder getAudioEncoder() {
		return mAudioEncoder;
	}

	/****
	 * 数据帧内部包 -byte[] mFrame; -FrameType mFrameType; -int mRotation;
	 */
	private static class FrameData {

		byte[] mFrame;

		FrameType mFrameType;
		
		private int mRotation;
		
		FrameData(byte[] frame, FrameType frameType,int rotation) {
			this.mFrame = frame;
			this.mFrameType = frameType;
			this.mRotation = rotation;
		}
		byte[] getFrame() {
			return mFrame;
		}

		FrameType getFrameType() {
			return mFrameType;
		}
		
		public int getRotation() {
			return mRotation;
		}
	}
}

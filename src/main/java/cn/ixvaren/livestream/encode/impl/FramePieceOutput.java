/*
 * Splits output into separate files, one per output call, named prefix.index in a directory and
 * numbered from 0.
 */
package cn.ixvaren.livestream.encode.impl;

import android.os.Environment;

import java.io.File;

public class FramePieceOutput extends FrameCustomOutput {

	private File mDir;

	private String mFilePrefix;

	private int mPieceIndex;

	protected FramePieceOutput(File dir, String filePrefix) {
		// No file is set yet; output chooses mFile before each open.
		super(null);
		mDir = dir;
		mFilePrefix = filePrefix;
	}

	public static FramePieceOutput create(File dir, String filePrefix) {
		return new FramePieceOutput(dir, filePrefix);
	}

	public static FramePieceOutput create(String dir, String filePrefix) {
		return new FramePieceOutput(new File(dir), filePrefix);
	}

	public static FramePieceOutput createByFilePrefix(String filePrefix) {
		return new FramePieceOutput(Environment.getExternalStorageDirectory(), filePrefix);
	}

	/**
	 * Hides the parent's factory and returns a piece writer that uses the name as its prefix.
	 */
	public static FrameCustomOutput createByFileName(String outZiped) {
		return createByFilePrefix(outZiped);
	}

	// 每次输出写入一个新的分片文件：前缀.序号
	@Override
	public void output(byte[] frame, int offset, int length) {
		// Example: prefix "audio" gives audio.0 on the first call and audio.1 on the next; each
		// file is opened, written and closed within one call.
		mFile = new File(mDir, mFilePrefix+"."+mPieceIndex);		
		open();
		try {
			super.output(frame, offset, length);
		} finally {
			close();
		}
		// The index advances only when the write succeeds, so after an exception the next call
		// reuses and overwrites the same file name.
		mPieceIndex ++ ;
	}
}

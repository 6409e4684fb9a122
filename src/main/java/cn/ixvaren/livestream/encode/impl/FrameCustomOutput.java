/*
 * Writes raw byte ranges to a single file: open creates the stream, output writes to it, and close
 * ends it. Output before open or after close writes nothing.
 */
package cn.ixvaren.livestream.encode.impl;

import android.os.Environment;

import cn.ixvaren.livestream.encode.IFrameCustomOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/****
 * 给外部所有的输出文件 -将数据写入FILE中去 
 */
public class FrameCustomOutput implements IFrameCustomOutput {

	protected String tag = getClass().getSimpleName();

	protected File mFile;

	private OutputStream mOutputStream;

	protected FrameCustomOutput(File file) {
		this.mFile = file;
	}

	public static FrameCustomOutput create(File file) {
		return new FrameCustomOutput(file);
	}

	public static FrameCustomOutput create(String file) {
		return new FrameCustomOutput(new File(file));
	}

	/**
	 * The name is resolved against the external storage directory.
	 */
	public static FrameCustomOutput createByFileName(String outZiped) {
		return new FrameCustomOutput(new File(
				Environment.getExternalStorageDirectory(), outZiped));
	}

	@Override
	public void output(byte[] frame, int offset, int length) {
		if (mOutputStream != null) {
			try {
				// An IOException is rethrown unchecked, so a failed write reaches the caller.
				mOutputStream.write(frame, offset, length);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void open() {
		try {
			// FileOutputStream replaces the contents of an existing file, so each open starts the
			// file empty.
			mOutputStream = new FileOutputStream(mFile);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		// Errors while closing are ignored and the stream is dropped either way, so later output
		// is a no-op until the next open.
		if (mOutputStream != null) {
			try {
				mOutputStream.close();
			} catch (IOException e) {
			}
			mOutputStream = null;
		}
	}
}

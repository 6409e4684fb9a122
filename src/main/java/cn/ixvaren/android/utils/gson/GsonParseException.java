/*
 * Checked wrapper for Gson failures, keeping the failing input's text as message and the Gson
 * error as cause.
 */
package cn.ixvaren.android.utils.gson;

public class GsonParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public GsonParseException(String msg) {
		super(msg);
	}

	public GsonParseException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}

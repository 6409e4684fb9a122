/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception, adding nothing else.
 */
package cn.ixvaren.exceptions;

/**
 * 库与应用的受检异常基类；BaseDataAsyncTask 把它与 BizFailure 分开处理。
 */
public class ZYException extends Exception {

	private static final long serialVersionUID = 2470283497417932411L;

	public ZYException() {
		super();
	}

	public ZYException(String message) {
		super(message);
	}

	public ZYException(Throwable e) {
		super(e);
	}

	public ZYException(String message, Throwable e) {
		super(message, e);
	}
}

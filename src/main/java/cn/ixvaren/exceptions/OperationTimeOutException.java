/*
 * ZYException subtype whose constructors pass no argument, a message, or a cause straight to
 * ZYException.
 */
package cn.ixvaren.exceptions;

public class OperationTimeOutException extends ZYException {

	public OperationTimeOutException() {
		super();
	}

	public OperationTimeOutException(String message) {
		super(message);
	}

	public OperationTimeOutException(Throwable e) {
		super(e);
	}
	
}

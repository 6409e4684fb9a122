/*
 * ZYException subtype; each constructor forwards nothing, a message, or a cause to the matching
 * super constructor.
 */
package cn.ixvaren.exceptions;

public class NetWorkNotAvailableException extends ZYException {

	public NetWorkNotAvailableException() {
		super();
	}

	public NetWorkNotAvailableException(String message) {
		super(message);
	}

	public NetWorkNotAvailableException(Throwable e) {
		super(e);
	}
	
}

/*
 * Immutable event payload: the requester id is fixed at construction and only read afterwards.
 */
package base;

/**
 * EventBus 事件的基类：携带发起请求者的 id，订阅者据此只处理自己发起的请求的结果。
 */
public class BaseEvent {

	/** 事件请求者 id（由发起请求的工具方法返回） */
	private long requesterId;

	public BaseEvent(long requesterId) {
		this.requesterId = requesterId;
	}

	public long getRequesterId() {
		return requesterId;
	}
}

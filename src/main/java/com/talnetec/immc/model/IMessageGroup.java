package com.talnetec.immc.model;

/**
 * Shared interface for the message list entries; getLatestMessageSendStatus returns one of the
 * SEND_OK, SEND_NG or SENDING codes.
 */
public interface IMessageGroup {
	/**
	 * 发送成功
	 */
	public static final int SEND_OK = 0;
	/**
	 * 发送失败
	 */
	public static final int SEND_NG = 1;
	/**
	 * 正在发送
	 */
	public static final int SENDING = 2;
	/**
	 * 获取组为某人或某会话的新消息数量
	 * 
	 * @return 返回新消息数量
	 */
	public int getNewMessageCount();

	/**
	 * 重置新消息数量，将新消息数置0
	 */
	public void resetNewMessageCount();

	/**
	 * 重置新消息缓存
	 */
	public void resetNewMessageCache();

	/**
	 * 获取最后一次消息修改时间
	 * 
	 * @return 修改时间
	 */
	public long getModifyTime();

	/**
	 * 获取列表显示的标题（用户名或群组名等）
	 */
	public String getGroupTitle();

	/**
	 * 获取最新消息内容
	 */
	public String getLatestMessageContent();

	/**
	 * 获取组图标
	 */
	public String getGroupIcon();
	
	/**
	 * 通告状态，true-接受，false-不接受
	 */
	public boolean notificationIsOpened();
	
	/**
	 * 最后一条消息发送状态
	 */
	public int getLatestMessageSendStatus();

}

/*
 * Thread subclass that holds only two poll status codes for its subclasses.
 */
package com.talnetec.immc.poll;

/**
 * 实时得获取最新提醒消息(时间间隔时间较短)
 */
public class PollThread  extends Thread {

    protected static final int POLL_SUCCEED = 1;
    protected static final int POLL_FAILED = 2;
}

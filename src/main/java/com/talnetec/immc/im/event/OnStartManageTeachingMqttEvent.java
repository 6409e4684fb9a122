package com.talnetec.immc.im.event;

/**
 * 通知开始连接教学mqtt服务器
 */
public class OnStartManageTeachingMqttEvent {

}

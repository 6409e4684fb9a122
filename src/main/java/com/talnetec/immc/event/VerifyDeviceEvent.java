package com.talnetec.immc.event;

/**
 * 用户在其他设备上登陆
 */
public class VerifyDeviceEvent {

}

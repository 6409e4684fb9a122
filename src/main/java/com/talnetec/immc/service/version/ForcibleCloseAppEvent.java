package com.talnetec.immc.service.version;

/**
 * 
 *
 * 强制关闭app
 * 
 */
public class ForcibleCloseAppEvent {

}

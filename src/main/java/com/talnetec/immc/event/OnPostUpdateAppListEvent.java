package com.talnetec.immc.event;

/**
 * 用户最爱的应用列表被更新了
 */
public class OnPostUpdateAppListEvent {

}

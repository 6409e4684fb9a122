package com.talnetec.immc.ui.message.event;

/**
 * 草稿被缓存
 */
public class OnCachedMessageDraftEvent {
}

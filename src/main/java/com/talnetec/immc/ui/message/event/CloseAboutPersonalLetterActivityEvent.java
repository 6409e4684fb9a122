package com.talnetec.immc.ui.message.event;

/**
 * 关闭与私信有关的Activity
 *
 */
public class CloseAboutPersonalLetterActivityEvent {
}

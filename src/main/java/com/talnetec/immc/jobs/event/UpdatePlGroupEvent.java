/*
 * Fieldless marker; as its own class, subscribers receive it separately from UpdatePlEvent.
 */
package com.talnetec.immc.jobs.event;

/**
 * 评论成功的事件
 *
 */
public class UpdatePlGroupEvent {

	public UpdatePlGroupEvent(){
	}
}

/*
 * Carries only the requester id, handed to the base event, to signal a cancelled image selection.
 */
package cn.ixvaren.android.utils.image.select.event;

import base.BaseEvent;

public class OnSelectImageCancelEvent extends BaseEvent {
	
	public OnSelectImageCancelEvent(long requesterId) {
		super(requesterId) ;
	}
}

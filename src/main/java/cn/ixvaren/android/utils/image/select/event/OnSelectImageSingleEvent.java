/*
 * Carries one selected image together with the requester id, which the constructor passes on to
 * BaseEvent.
 */
package cn.ixvaren.android.utils.image.select.event;

import base.BaseEvent;

import cn.ixvaren.android.utils.image.select.IImage;

/**
 * 单选图片完成事件，带有选中的图片
 */
public class OnSelectImageSingleEvent extends BaseEvent {

	private IImage image;

	public OnSelectImageSingleEvent(long requesterId, IImage image) {
		super(requesterId);
		this.image = image;
	}

	public IImage getImage() {
		return image;
	}
}

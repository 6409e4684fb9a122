/*
 * Pairs a requester id with a list of selected images; the list is held by reference and can be
 * replaced through the setter.
 */
package cn.ixvaren.android.utils.image.select.event;

import base.BaseEvent;

import cn.ixvaren.android.utils.image.select.IImage;

import java.util.ArrayList;

public class OnSelectImageMultipleEvent extends BaseEvent{
	
	private ArrayList<IImage> imageList ;

	public OnSelectImageMultipleEvent(long requesterId,ArrayList<IImage> imageList) {
		super(requesterId) ;
		// The caller's list is stored as is, so later changes to it show through getImageList.
		this.imageList = imageList ;
	}

	public ArrayList<IImage> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<IImage> imageList) {
		this.imageList = imageList;
	}
	
	

}

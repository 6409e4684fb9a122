/*
 * A Folder that also holds a list of images. Each constructor starts that list empty, so
 * getImageList returns an empty list rather than null until setImageList replaces it.
 */
package cn.ixvaren.android.utils.model;

import cn.ixvaren.android.utils.image.select.IImage;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder extends Folder {

	protected String path ;
	protected String name ;
	
	private List<IImage> imageList ;
	
	public ImageFolder() {
		imageList = new ArrayList<IImage>() ;
	}
	
	public ImageFolder(String name) {
		super(name) ;
		imageList = new ArrayList<IImage>() ;
	}
	
	public ImageFolder(String name ,String path) {
		super(name ,path) ;
		imageList = new ArrayList<IImage>() ;
	}
	
	public List<IImage> getImageList() {
		return imageList;
	}
	
	/**
	 * Replaces the list by reference; the empty list made by the constructor is dropped.
	 */
	public void setImageList(List<IImage> imageList) {
		this.imageList = imageList;
	}
}

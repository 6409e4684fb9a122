/*
 * Holds a folder's name and path as set by one of the constructors; either may stay null.
 */
package cn.ixvaren.android.utils.model;

/**
 * 一个文件夹：名字与路径
 */
public class Folder {

	private String name;
	private String path;

	public Folder() {
	}

	public Folder(String name) {
		this.name = name;
	}

	public Folder(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}
}

/*
 * Data holder for one local video, with a selection flag the picker can toggle. Equality and hash
 * code both rest only on path, so a video can be found in a set or list by its path alone.
 */
package com.talnetec.immc.util.ui.video;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import java.io.Serializable;

/**
 * One local video as the video picker lists it: its media-store id, path, duration (ms), name and
 * thumbnail. Passed back to the caller under the "video_in_folder" extra. Equal by path.
 */
public class VideoInFolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String path;
	/**
	 * Duration in milliseconds.
	 */
	private long duration;
	private String name;
	private String thumbImagePath;
	/**
	 * The selection state of the picker list; it does not take part in equality.
	 */
	private boolean selected;

	public VideoInFolder(int id, String path, long duration, String name) {
		this.id = id;
		this.path = path;
		this.duration = duration;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public String getThumbImagePath() {
		return thumbImagePath;
	}

	public void setThumbImagePath(String thumbImagePath) {
		this.thumbImagePath = thumbImagePath;
	}

	/** the thumbnail as an image loader address (file://...), or null without one */
	public String getThumbImagePathForDisplay() {
		// For /sdcard/a.jpg this returns LoadImageUtil.PREFIX_FILE followed by /sdcard/a.jpg.
		return thumbImagePath == null ? null : LoadImageUtil.PREFIX_FILE + thumbImagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		// A video with a null path is never equal to anything, not even to itself.
		return o instanceof VideoInFolder && path != null && path.equals(((VideoInFolder) o).path);
	}

	@Override
	public int hashCode() {
		// Equal objects share a path, so they share this hash; a null path hashes to 0.
		return path == null ? 0 : path.hashCode();
	}
}

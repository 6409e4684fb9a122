/*
 * Pairs a folder name with a VideoInFolder list that starts empty and is handed out and replaced
 * by reference, not copied.
 */
package com.talnetec.immc.util.ui.video;

import java.util.ArrayList;
import java.util.List;

public class VideoFolder {
	private String folderName;
	private List<VideoInFolder> videoList = new ArrayList<VideoInFolder>();

	public VideoFolder(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public List<VideoInFolder> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<VideoInFolder> videoList) {
		this.videoList = videoList;
	}

	@Override
	public boolean equals(Object o) {

		// Equality depends only on the name; an argument whose folderName is null throws
		// NullPointerException.
		return o instanceof VideoFolder
				&& ((VideoFolder) o).folderName.equals(folderName);
	}

}

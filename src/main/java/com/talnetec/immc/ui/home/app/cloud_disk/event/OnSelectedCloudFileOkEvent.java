/*
 * Mutable event that pairs a request id with the cloud nodes chosen for it, so a receiver can
 * match the selection to its request; the list is stored exactly as passed.
 */
package com.talnetec.immc.ui.home.app.cloud_disk.event;

import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

public class OnSelectedCloudFileOkEvent {

	private long requestId;

	private List<CloudNode> selectedCloudFileList;
	
	public OnSelectedCloudFileOkEvent(long requestId, List<CloudNode> selectedCloudFileList) {
		this.requestId = requestId;
		this.selectedCloudFileList = selectedCloudFileList;
	}

	public List<CloudNode> getSelectedCloudFileList() {
		return selectedCloudFileList;
	}

	public void setSelectedCloudFileList(List<CloudNode> selectedCloudFileList) {
		this.selectedCloudFileList = selectedCloudFileList;
	}

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	
}

/*
 * Event holding one updated Asset; the reference is set once by the constructor and never
 * reassigned.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;

/**
 * 资产已更新的事件
 */
public class UpdateAssetEvent {

	private Asset asset;

	public UpdateAssetEvent(Asset asset) {
		this.asset = asset;
	}

	public Asset getAsset() {
		return asset;
	}
}

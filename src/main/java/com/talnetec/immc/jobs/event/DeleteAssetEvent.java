/*
 * Carries the deleted Asset to event subscribers; the asset is set once in the constructor.
 */
package com.talnetec.immc.jobs.event;

import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;

/**
 * 资产已删除的事件
 */
public class DeleteAssetEvent {

	private Asset asset;

	public DeleteAssetEvent(Asset asset) {
		this.asset = asset;
	}

	public Asset getAsset() {
		return asset;
	}
}

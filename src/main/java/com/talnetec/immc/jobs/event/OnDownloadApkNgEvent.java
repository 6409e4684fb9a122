/*
 * Event that carries no data, so receivers react to its type alone.
 */
package com.talnetec.immc.jobs.event;

public class OnDownloadApkNgEvent {

	public OnDownloadApkNgEvent() {

	}
}

/*
 * Declares a single no-argument callback, onPreparePlayback, for implementers.
 */
package com.talnetec.immc.util.ui.video;

public interface PlaybackHandler {
	void onPreparePlayback();
}

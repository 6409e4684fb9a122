/*
 * Adds nothing to MediaController. It passes the danmaku-button, expand-button and live flags
 * straight to the parent constructor, which builds and lays out the bar.
 */
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;

import tv.danmaku.ijk.media.player.widget.MediaController;

/**
 * The controller that the video screens hand to an {@link IjkVideoView}.
 */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, boolean showDanmakuButton, boolean showExpandButton, boolean isLive) {
        super(context, showDanmakuButton, showExpandButton, isLive);
    }
}

/*
 * Empty subclass of BaseHeaderActivity; all its behaviour is inherited.
 */
package com.talnetec.immc.ui.newsfeed;

import com.talnetec.immc.ui.BaseHeaderActivity;

public class NewsfeedChannelEditActivity extends BaseHeaderActivity {
}

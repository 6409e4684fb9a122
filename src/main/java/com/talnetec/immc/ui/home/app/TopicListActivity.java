/*
 * Declares an empty activity that only inherits the header activity behaviour.
 */
package com.talnetec.immc.ui.home.app;

import com.talnetec.immc.ui.BaseHeaderActivity;

public class TopicListActivity extends BaseHeaderActivity {
}

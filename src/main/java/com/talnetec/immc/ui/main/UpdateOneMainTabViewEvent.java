/*
 * Wraps one MainTabItemTag as an event object, naming which tab to update; it is set once in the
 * constructor.
 */
package com.talnetec.immc.ui.main;

import com.talnetec.immc.ui.main.model.MainTabItemTag;

/**
 * 通知主界面刷新某个标签（如新消息数）
 */
public class UpdateOneMainTabViewEvent {
    private MainTabItemTag tag;

    public UpdateOneMainTabViewEvent(MainTabItemTag tag) {
        this.tag = tag;
    }

    public MainTabItemTag getTag() {
        return tag;
    }
}

/*
 * Courseware is a live-room attachment subtype that adds no fields of its own.
 */
package com.talnetec.immc.ui.home.app.live.model;

/**
 * 课件信息
 */
public class LiveRoomCourseware extends LiveRoomAttachment {

    private static final long serialVersionUID = 1L;

}

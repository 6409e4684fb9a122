/*
 * Same fields and JSON shape as ClassroomMessageMaterial; adds nothing.
 */
package com.talnetec.immc.model;

/**
 * 会议消息卡片中的一条图文素材（卡片 MaterialList 中的一项）
 */
public class MeetingMessageMaterial extends ClassroomMessageMaterial {

	private static final long serialVersionUID = 1L;
}

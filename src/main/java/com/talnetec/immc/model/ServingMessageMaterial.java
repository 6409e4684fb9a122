/*
 * Same fields and JSON shape as ClassroomMessageMaterial; adds nothing.
 */
package com.talnetec.immc.model;

/**
 * 服务号消息卡片中的一条图文素材（卡片 MaterialList 中的一项）
 */
public class ServingMessageMaterial extends ClassroomMessageMaterial {

	private static final long serialVersionUID = 1L;
}

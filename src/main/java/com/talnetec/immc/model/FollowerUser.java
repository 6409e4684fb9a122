/*
 * Adds nothing to FollowedUser; only the class name tells follower lists apart.
 */
package com.talnetec.immc.model;

/**
 * 关注我的用户（粉丝）。id 为关注记录的 id，分页时作为 max_id；uid 为用户 id
 */
public class FollowerUser extends FollowedUser {

	private static final long serialVersionUID = 1L;
}

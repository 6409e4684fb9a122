package com.talnetec.immc.exception;

import cn.ixvaren.exceptions.BizFailure;

/**
 * 用户的令牌验证失败
 */
public class TokenAuthFailure extends BizFailure {

	private static final long serialVersionUID = 1L;
	
	public TokenAuthFailure() {
		super();
	}
	
	public TokenAuthFailure(String status) {
		super(status);
	}
	
}

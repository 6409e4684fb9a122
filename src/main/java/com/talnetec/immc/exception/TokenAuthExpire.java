package com.talnetec.immc.exception;

import cn.ixvaren.exceptions.BizFailure;

/**
 * 用户的令牌验证过期
 */
public class TokenAuthExpire extends BizFailure {
	
	private static final long serialVersionUID = 1L;
	
	public TokenAuthExpire() {
		super();
	}
	
	public TokenAuthExpire(String status) {
		super(status);
	}
	
}

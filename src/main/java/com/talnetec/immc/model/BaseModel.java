/*
 * Base for the models: Serializable, and comparable through getCompareVal, which subclasses
 * override. The default returns 0, so by default all instances compare equal.
 */
package com.talnetec.immc.model;

import java.io.Serializable;

public class BaseModel implements Serializable, Comparable<BaseModel> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compareTo(BaseModel another) {
		return getCompareVal(another);
	}

	// -1表示小于，1表示大于，0表示等于，实际处理应为.compareTo()
	protected int getCompareVal(BaseModel bm) {
		return 0;
	}

}

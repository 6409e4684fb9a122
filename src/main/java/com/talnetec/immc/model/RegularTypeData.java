/*
 * A TypeData subclass holding a string type tag and a value object whose nested class declares no
 * fields, only a serialVersionUID for Java serialization.
 */
package com.talnetec.immc.model;

import java.io.Serializable;

public class RegularTypeData extends TypeData {
	private static final long serialVersionUID = 1L;
	
	private String type;
	private RegularTypeDataValue value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public RegularTypeDataValue getValue() {
		return value;
	}

	public void setValue(RegularTypeDataValue value) {
		this.value = value;
	}

	public static class RegularTypeDataValue implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}

/*
 * Holds a service type's name, logo and count as read-only Gson fields. Two types count as equal
 * when their names match.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class ServingType extends BaseModel {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("type_name")
	private String name;
	private String logo;
	private int count;
	
	public String getLogo() {
		return logo;
	}
	public String getName() {
		return name;
	}
	public int getCount() {
		return count;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o != null && o instanceof ServingType) {
			ServingType st = (ServingType) o;
			// Equality compares only the name, and this instance's name must be non-null or this
			// throws.
			b = name.equals(st.name);
		}
		return b;
	}
}

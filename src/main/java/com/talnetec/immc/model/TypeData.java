/*
 * Adds nothing to BaseModel except a fixed serialization version number.
 */
package com.talnetec.immc.model;

public class TypeData extends BaseModel {

	private static final long serialVersionUID = 1L;

}

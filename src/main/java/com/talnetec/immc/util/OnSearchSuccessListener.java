/*
 * Declares a single callback with no arguments and no result.
 */
package com.talnetec.immc.util;

public interface OnSearchSuccessListener {
	public void onSearchSuccess();
}

/*
 * Callback for a chosen action row, given its zero-based index in the item list.
 */
package com.talnetec.immc.widget.window;

public interface OnActionItemClickListener {
	public void onActionItemClick(int position);
}

/*
 * Stand-in for the library com.heaven7.android.dragflowlayout (a draggable flow layout), which no
 * registry serves: only the members that the project's files call.
 */
package com.heaven7.android.dragflowlayout;

/** A data item that may or may not be dragged to another place. */
public interface IDraggable {
    boolean isDraggable();
}

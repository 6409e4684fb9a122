/*
 * Marker event with no fields; subscribers react to its type alone, since it carries no data.
 */
package com.talnetec.immc.ui.message.event;

public class OnCurrentUserModifiedEvent {
}

/*
 * Empty event class with no data; subscribers react to its type alone.
 */
package com.talnetec.immc.event;

public class OnPostBindMobileEvent {
	
}

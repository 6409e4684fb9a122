/*
 * Declares a plain class with no fields, methods or superclass.
 */
package com.talnetec.immc.ui.home.app.live;

public class LiveDetailActivity {
}

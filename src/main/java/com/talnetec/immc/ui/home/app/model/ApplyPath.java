/*
 * Declares an empty model class with no fields or behaviour of its own.
 */
package com.talnetec.immc.ui.home.app.model;

public class ApplyPath {
}

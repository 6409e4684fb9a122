/*
 * Declares an empty public class with no fields or methods.
 */
package com.talnetec.immc.util;

public class MyDownloader {
}

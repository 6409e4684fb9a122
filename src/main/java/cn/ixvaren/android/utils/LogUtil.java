/*
 * Offers static v, d, i, w and e methods for the five android.util.Log levels. Each level has
 * three forms: a throwable alone, a message with extra args, or both. Every overload forwards to
 * the private log method with its level constant, so level, throwable and message all reach one
 * place.
 */
package cn.ixvaren.android.utils;

import android.util.Log;

/**
 * Logging helper class.
 */
@SuppressWarnings("UnusedDeclaration")
public class LogUtil {

    public static final String TAG = "IxvaRen-LOG-TAG:";

    /**
     * The throwable-only forms pass a null message and no extra args.
     */
    public static void v(Throwable t) {
        log(Log.VERBOSE, t, null);
    }

    public static void v(Object s, Object... args) {
        log(Log.VERBOSE, null, s, args);
    }

    public static void v(Throwable t, Object s, Object... args) {
        log(Log.VERBOSE, t, s, args);
    }

    public static void d(Throwable t) {
        log(Log.DEBUG, t, null);
    }

    public static void d(Object s, Object... args) {
        log(Log.DEBUG, null, s, args);
    }

    public static void d(Throwable t, Object s, Object... args) {
        log(Log.DEBUG, t, s, args);
    }

    public static void i(Throwable t) {
        log(Log.INFO, t, null);
    }

    public static void i(Object s, Object... args) {
        log(Log.INFO, null, s, args);
    }

    public static void i(Throwable t, Object s, Object... args) {
        log(Log.INFO, t, s, args);
    }

    public static void w(Throwable t) {
        log(Log.WARN, t, null);
    }

    public static void w(Object s, Object... args) {
        log(Log.WARN, null, s, args);
    }

    public static void w(Throwable t, Object s, Object... args) {
        log(Log.WARN, t, s, args);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public static void e(Object s, Object... args) {
        log(Log.ERROR, null, s, args);
    }

    public static void e(Throwable t, Object s, Object... args) {
        log(Log.ERROR, t, s, args);
    }

    // Output is disabled: every log call is a no-op.
    private static void log(int pType, Throwable t, Object s1, Object... args) {
    }

    /**
     * The no-argument forms go through the message form with the literal "...." as text.
     */
    public static void i() {
        i("....");
    }

    public static void d() {
        d("....");
    }

    public static void e() {
        e("....");
    }

    public static void v() {
        v("....");
    }

    public static void w() {
        w("....");
    }

}

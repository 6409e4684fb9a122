/*
 * Stores teaching settings in a private SharedPreferences file named after the current user's id
 * plus "_teaching". It holds an auth token, which reads as an empty string when unset, and one
 * notify flag per course under the key "course:<id>", which defaults to true. The file is looked
 * up again on every call, so switching the current user switches files.
 */
package com.talnetec.immc.ui.teaching.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetec.immc.App;

public class TeachingPreference {

    private static SharedPreferences getSharedPreferences() {
        return App.getAppContext().getSharedPreferences(App.getCurrentUser().getId() + "_teaching", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return getSharedPreferences().getString("token", "");
    }

    public static void saveToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("token", token);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    public static boolean getCourseMessageIfNotify(long courseId) {
        return getSharedPreferences().getBoolean("course:" + courseId, true);
    }

    public static void saveCourseMessageIfNotify(long courseId, boolean ifNotify) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("course:" + courseId, ifNotify);
        editor.commit();
    }

}

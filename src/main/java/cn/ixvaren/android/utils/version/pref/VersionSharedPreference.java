/*
 * Saves and reads one version description string in the private shared-preferences file
 * "zylib_sp". Both methods open the same file under the same key, so the getter returns the last
 * saved value.
 */
package cn.ixvaren.android.utils.version.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionSharedPreference {
    private static final String VERSION_DESCRIPTION = "version_descrption";

    public static String getVersionDescription(Context currentContext) {
        SharedPreferences pref = currentContext.getSharedPreferences(
                "zylib_sp", Context.MODE_PRIVATE);
        // Returns null when no description has been saved yet.
        return pref.getString(VERSION_DESCRIPTION, null);
    }

    public static void saveVersionDescription(Context currentContext,
            String descrption) {
        SharedPreferences pref = currentContext.getSharedPreferences(
                "zylib_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(VERSION_DESCRIPTION, descrption);
        // commit writes synchronously and blocks until the write finishes; its boolean result is
        // ignored here.
        editor.commit();
    }
}

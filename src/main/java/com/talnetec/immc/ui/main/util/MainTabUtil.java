/*
 * Reports whether a tab is configured by matching its resolved display name against the
 * main_tab_array string resource, which is read once and cached.
 */
package com.talnetec.immc.ui.main.util;

import android.content.Context;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.main.model.MainTabItemTag;

import java.util.Arrays;
import java.util.List;

public class MainTabUtil {
    private static List<String> tabNameList;

    public static boolean isContainsThisTab(Context context, MainTabItemTag tag) {
        if (tabNameList == null) {
            String[] nameArray = context.getResources().getStringArray(R.array.main_tab_array);
            tabNameList = Arrays.asList(nameArray);
        }

        // The comparison uses the tab's localized text, not the tag itself, so it needs an exact
        // string match.
        return tabNameList.contains(context.getString(tag.getItemNameRes()));
    }
}

/*
 * Static helpers for the device language and the app's version name.
 */
package com.ixmeren.agent;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class Utils {
    public static String getLang() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        // Codes that are not two letters, such as a three-letter one, give null, so callers must
        // handle a missing language.
        if (lang.length() != 2) {
            lang = null;
        }
        return lang;
    }

    public static String getVersionName(MainActivity mainActivity) {
        // Stays "" if the package lookup fails.
        String res = "";
        try {
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            res = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }
}

package com.ixlerel.dev1001397.app1177653;

import android.content.Context;

/** The app's name, as the screens show it in their share text. */
public final class AppInfo {

    private AppInfo() {
    }

    /** The string resource of the app's label. */
    public static int getAppNameResId(Context context) {
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes != 0 ? labelRes : R.string.app_name;
    }

    public static String getAppName(Context context, int nameResId) {
        return context.getString(nameResId);
    }
}

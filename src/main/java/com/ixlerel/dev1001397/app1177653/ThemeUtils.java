package com.ixlerel.dev1001397.app1177653;

import android.content.Context;
import android.content.res.Configuration;

/** Theme and screen helpers used by the layouts and the player screens. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

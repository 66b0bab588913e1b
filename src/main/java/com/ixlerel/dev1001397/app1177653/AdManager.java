package com.ixlerel.dev1001397.app1177653;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: it loads no ad, and the screens' ad layout stays empty.
 */
public final class AdManager {

    private AdManager() {
    }

    public static void loadContentAd(Context context, LinearLayout adLayout) {
        // No ad network here: nothing is loaded into adLayout.
    }

    public static void reset() {
        // No ad state to reset.
    }
}

package com.dc.angry.utils.common;

import android.app.Activity;
import android.view.View;

public final class BarUtils {

    private static final int HIDDEN_NAV_BAR = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private BarUtils() {
    }

    /**
     * Hides the navigation bar (it comes back for a while on a swipe from the edge) or shows it.
     */
    public static void setNavBarVisibility(Activity activity, boolean visible) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the two nav-bar bits change; other system UI flags already set on the decor stay as
        // they were.
        decor.setSystemUiVisibility(visible ? flags & ~HIDDEN_NAV_BAR : flags | HIDDEN_NAV_BAR);
    }
}

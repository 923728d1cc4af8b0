/*
 * Stand-in for the maker's commons library, which no registry serves: written from the frame's
 * calls.
 */
package com.nd.hy.android.commons.util.device;

import android.content.Context;
import android.content.res.Configuration;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * A tablet is a device whose screen size class is large or bigger.
     */
    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

/*
 * Stand-in for the maker's commons library, which no registry serves: written from the frame's
 * calls.
 */
package com.nd.hy.android.commons.util;

import android.util.Log;

public final class Ln {

    private Ln() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}

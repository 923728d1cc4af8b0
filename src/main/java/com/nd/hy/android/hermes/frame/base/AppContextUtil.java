package com.nd.hy.android.hermes.frame.base;

import android.content.Context;

/**
 * The application context, set by HermesApp when it is created.
 */
public class AppContextUtil {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}

package com.nd.hy.android.hermes.frame.base;

import android.util.Log;

/**
 * The frame's log, one constant a level.
 */
public enum HermesLogger {
    E;

    private static final String TAG = "Hermes";

    public void print(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}

package com.nd.hy.android.hermes.frame.base;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the activities created through HermesActivity, without keeping them alive.
 */
public enum PageManager {
    INSTANCE;

    private final Set<Activity> mActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public void registerActivity(Activity activity) {
        mActivities.add(activity);
    }
}

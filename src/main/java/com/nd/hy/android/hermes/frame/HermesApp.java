package com.nd.hy.android.hermes.frame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.hermes.frame.base.AppContextUtil;

/**
 * The application of a Hermes app. Its start-up work (opening the database) runs off the main
 * thread; when it is done the app is ready and the event "sGlobalEventApplicationIsReady" is posted
 * on the main thread, which runs afterCreate of the pages created before.
 */
public class HermesApp extends Application {

    private static volatile boolean sReady;

    public static boolean isReady() {
        return sReady;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // a newly created application is not ready until its own start-up work is done
        sReady = false;
        AppContextUtil.setContext(this);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActiveAndroid.initialize(HermesApp.this);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sReady = true;
                        EventBus.postEvent("sGlobalEventApplicationIsReady", null);
                    }
                });
            }
        }).start();
    }
}

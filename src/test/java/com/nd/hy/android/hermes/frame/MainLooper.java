/*
 * Test helpers that keep draining the main looper and sleeping a millisecond until a condition
 * holds. After ten seconds they fail with an AssertionError. idleUntilReady waits for the ready
 * flag that HermesApp sets from its main-looper post.
 */
package com.nd.hy.android.hermes.frame;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper's work, which Robolectric keeps paused, while background threads finish. */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(1000000);
        }
    }

    public static void idleUntilReady() {
        idleUntil(HermesApp::isReady);
    }
}

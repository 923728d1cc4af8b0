/*
 * Builds the notes page under Robolectric and loops until the page shows text or ten seconds pass.
 * In each round it runs the paused main looper, then sleeps one millisecond. It then prints
 * whatever text the page has.
 */
package com.nd.hy.android.hermes.example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example app under Robolectric and prints what its page shows once the notes are there.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void start() {
        NotesActivity page = Robolectric.buildActivity(NotesActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (page.getShownText().length() == 0 && System.currentTimeMillis() < end) {
            // Work posted to the main looper, such as HermesApp's ready event, only runs when the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(1000000);
        }
        System.out.println("The notes page shows:\n" + page.getShownText());
    }
}

/*
 * Robolectric tests of the page base classes. They cover HermesActivity's deferred afterCreate and
 * extras, orientation locking, set-up of HermesFragment and HermesDialogFragment, and fields
 * marked Restore kept over recreation. They also cover event-bus delivery tied to the started
 * state, Navigator and loader ids. Page records each lifecycle call with its title at that moment,
 * so a null title shows a call ran before extras were applied. Its container view with the
 * CONTAINER id hosts fragments. Several tests first wait for HermesApp to be ready, because
 * afterCreate is held back until then.
 */
package com.nd.hy.android.hermes.frame.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.bus.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nd.hy.android.hermes.frame.MainLooper.idleUntilReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * View id given to the page's FrameLayout, so fragments can be added into it and found by id.
     */
    static final int CONTAINER = 0x7f0a0001;

    public static class Page extends HermesActivity {
        /**
         * Filled from the intent extras or arguments under the key title, and kept across
         * recreation.
         */
        @Restore
        String title;
        final List<String> calls = new ArrayList<>();
        final List<Object> pings = new ArrayList<>();
        PageDelegate delegate;

        @Override
        protected PageDelegate generatePageDelegate() {
            // Keeps the delegate the frame builds, so ActionsTest can read its request cache.
            return delegate = super.generatePageDelegate();
        }

        @Override
        protected void onBaseCreate(Bundle savedInstanceState) {
            calls.add("onBaseCreate " + title);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }

        @Override
        protected void afterCreate(Bundle savedInstanceState) {
            calls.add("afterCreate " + title);
        }

        /**
         * Called for each ping event while the page is registered with the bus.
         */
        @ReceiveEvents(name = "ping")
        void onPing(Object data) {
            pings.add(data);
        }
    }

    /**
     * Asks for a fixed orientation; which one depends on screen size, as
     * fixedOrientationFollowsTheScreenSize checks.
     */
    public static class FixedPage extends Page {
        @Override
        protected boolean isFixedOrientation() {
            return true;
        }
    }

    public static class Part extends HermesFragment {
        @Restore
        String title;
        final List<String> calls = new ArrayList<>();

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            calls.add("createView");
            return new TextView(getActivity());
        }

        @Override
        protected void afterCreate(Bundle savedInstanceState) {
            calls.add("afterCreate " + title);
        }
    }

    public static class Popup extends HermesDialogFragment {
        @Restore
        String title;
        final List<String> calls = new ArrayList<>();

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            calls.add("createView");
            return new TextView(getActivity());
        }

        @Override
        protected void afterCreate(Bundle savedInstanceState) {
            calls.add("afterCreate " + title);
        }

        /**
         * The dialog test expects this style as the dialog window's animation.
         */
        @Override
        protected int getAnimStyle() {
            return android.R.style.Animation_Toast;
        }
    }

    /**
     * Builds a Bundle whose key, title, matches the Restore fields; it serves both as intent
     * extras and as fragment arguments.
     */
    private static Bundle titled(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        return bundle;
    }

    private static Page startedPage() {
        idleUntilReady();
        return Robolectric.buildActivity(Page.class).setup().get();
    }

    @Test
    public void activityRunsAfterCreateOnceWithItsExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Page.class).putExtras(titled("t"));
        // Built before the main looper has run HermesApp's ready post, so only onBaseCreate runs,
        // and the extra is not yet applied.
        Page early = Robolectric.buildActivity(Page.class, intent).create().get();
        assertEquals(Arrays.asList("onBaseCreate null"), early.calls);

        idleUntilReady();
        // Posting the ready event a second time checks that the early page still ran afterCreate
        // just once, now with the extra.
        EventBus.postEvent("sGlobalEventApplicationIsReady", null);
        assertEquals(Arrays.asList("onBaseCreate null", "afterCreate t"), early.calls);

        // A page created once the app is ready runs afterCreate straight away, with the same call
        // list.
        Page late = Robolectric.buildActivity(Page.class, intent).create().get();
        assertEquals(Arrays.asList("onBaseCreate null", "afterCreate t"), late.calls);

        // a page stopped before the app is ready runs afterCreate when it starts again
        ActivityController<Page> stopped;
        synchronized (ActiveAndroid.class) {
            // the start-up work waits for this lock, so the app stays not ready until the page stops
            RuntimeEnvironment.getApplication().onCreate();
            // onCreate has already set the app back to not ready, so this page is created, paused
            // and stopped before readiness.
            stopped = Robolectric.buildActivity(Page.class, intent).setup().pause().stop();
        }
        idleUntilReady();
        // The ready event came while the page was stopped, so afterCreate has not run yet.
        assertEquals(Arrays.asList("onBaseCreate null"), stopped.get().calls);
        assertEquals(Arrays.asList("onBaseCreate null", "afterCreate t"), stopped.restart().resume().get().calls);
    }

    @Test
    public void fixedOrientationFollowsTheScreenSize() {
        // A page that does not fix orientation leaves it unspecified. A fixed page is portrait on
        // the default screen and landscape once the qualifiers say large.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                Robolectric.buildActivity(Page.class).create().get().getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(FixedPage.class).create().get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.buildActivity(FixedPage.class).create().get().getRequestedOrientation());
    }

    @Test
    public void fragmentGetsItsViewArgumentsAndAfterCreate() {
        Page page = startedPage();
        Part part = new Part();
        part.setArguments(titled("f"));
        page.getSupportFragmentManager().beginTransaction().add(CONTAINER, part, "part").commit();
        // Runs the commit now, so the fragment's calls can be checked right away.
        page.getSupportFragmentManager().executePendingTransactions();

        assertEquals(Arrays.asList("createView", "afterCreate f"), part.calls);
        // The page's find helpers look fragments up by container id and by tag, and give null for
        // an unknown tag.
        assertSame(part, page.findFragmentById(CONTAINER));
        assertSame(part, page.findFragmentByTag("part"));
        assertNull(page.findFragmentByTag("other"));
    }

    @Test
    public void dialogIsShownCancelableOutsideWithItsAnimation() {
        Page page = startedPage();
        Popup popup = new Popup();
        popup.setArguments(titled("d"));
        popup.show(page.getSupportFragmentManager(), "popup");
        // show commits a transaction; executing it now creates the dialog before the checks.
        page.getSupportFragmentManager().executePendingTransactions();

        assertEquals(Arrays.asList("createView", "afterCreate d"), popup.calls);
        assertTrue(popup.getDialog().isShowing());
        // Cancelable on touch outside and the window animation from getAnimStyle are both set on
        // the shown dialog.
        assertTrue(shadowOf(popup.getDialog()).isCancelableOnTouchOutside());
        assertEquals(android.R.style.Animation_Toast, popup.getDialog().getWindow().getAttributes().windowAnimations);
    }

    @Test
    public void markedFieldsSurviveRecreation() {
        idleUntilReady();
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        controller.get().title = "kept";
        // recreate saves and restores the instance state, so the title set directly on the old
        // page reaches the new one.
        controller.recreate();
        assertEquals("kept", controller.get().title);
    }

    @Test
    public void startedPageReceivesEventsUntilItStops() {
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        EventBus.postEvent("ping", "a");
        controller.pause().stop();
        // Events posted while the page is stopped are dropped, not queued: b never arrives after
        // the restart.
        EventBus.postEvent("ping", "b");
        controller.restart().start().resume();
        EventBus.postEvent("ping", "c");
        assertEquals(Arrays.asList("a", "c"), controller.get().pings);
    }

    @Test
    public void navigatorStartsTheTargetWithTheBundle() {
        Page page = startedPage();
        ShadowActivity shadow = shadowOf(page);
        // The bundle given to with ends up as the started intent's extras.
        page.nav().to(Page.class).with(titled("n")).go();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Page.class.getName(), started.getComponent().getClassName());
        assertEquals("n", started.getStringExtra("title"));

        // goForResult passes its request code, here 7, through to the started activity.
        page.nav().to(Page.class).goForResult(7);
        assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);
        shadow.clearNextStartedActivities();
        assertFalse(page.isFinishing());

        // Without a target, go starts nothing and thenFinish does not finish the page. A Navigator
        // built without an activity also starts nothing and does not throw.
        page.nav().thenFinish().go();
        new Navigator(null).to(Page.class).go();
        assertNull(shadow.getNextStartedActivity());
        assertFalse(page.isFinishing());

        page.nav().to(Page.class).thenFinish().go();
        // With a target, thenFinish also finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void loaderIdsAreUniqueAcrossPages() {
        // Distinct ids across HermesActivity, HermesFragment and HermesDialogFragment show that
        // the three draw from one sequence.
        List<Integer> ids = Arrays.asList(HermesActivity.genLoaderId(), HermesFragment.genLoaderId(),
                HermesDialogFragment.genLoaderId(), HermesActivity.genLoaderId());
        assertEquals(ids.size(), ids.stream().distinct().count());
    }
}

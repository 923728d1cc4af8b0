/*
 * Robolectric tests of posting actions from pages. Each test posts an action with a Recorder
 * callback and idles the main looper until Recorder's static lists grow. It then checks the value
 * or error type received, the callback instance that got it and its thread. The gated action
 * blocks on a latch, so a test can pause or recreate the page while the action is still running
 * and then release it. setUp clears the shared lists, which outlive each test, and waits for the
 * app to be ready.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.os.Looper;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.ActionHandler;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.exception.CustomRequestException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.nd.hy.android.hermes.frame.MainLooper.idleUntil;
import static com.nd.hy.android.hermes.frame.MainLooper.idleUntilReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /** Records each outcome, the callback that got it and its thread. */
    public static class Recorder implements RequestCallback<String> {
        /**
         * Static because a recreated page builds its own Recorder, so outcomes must be collected
         * across instances.
         */
        static final List<Object> outcomes = new ArrayList<>();
        static final List<Recorder> receivers = new ArrayList<>();
        static final List<Thread> threads = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            record(result);
        }

        @Override
        public void onFail(ErrorType errorType) {
            record(errorType);
        }

        private void record(Object outcome) {
            outcomes.add(outcome);
            receivers.add(this);
            threads.add(Thread.currentThread());
        }
    }

    public static class MappingPage extends PagesTest.Page {
        @Override
        protected PageDelegate generatePageDelegate() {
            return new PageDelegate(this, this) {
                @Override
                protected CustomErrorType handleCustomError(Request request, Bundle resultData, String messageError,
                        Class<? extends CustomRequestException> exceptionClazz) {
                    // The mapped message joins the word mapped, the original message and the
                    // exception class's simple name, for example mapped quota
                    // CustomRequestException.
                    String mapped = "mapped " + messageError + " " + exceptionClazz.getSimpleName();
                    return new CustomErrorType() {
                        @Override
                        public boolean mustRemoveRequestFromCache() {
                            return true;
                        }

                        @Override
                        public String getMessage() {
                            return mapped;
                        }
                    };
                }
            };
        }
    }

    private final CountDownLatch gate = new CountDownLatch(1);

    /**
     * Blocks its pool thread until gate is counted down, then succeeds with late.
     */
    private final Action<String> gated = () -> {
        gate.await();
        return "late";
    };

    @Before
    public void setUp() {
        Recorder.outcomes.clear();
        Recorder.receivers.clear();
        Recorder.threads.clear();
        idleUntilReady();
    }

    private static Object outcomeOf(PagesTest.Page page, Action<String> action) {
        // Outcomes from earlier calls stay in the list, so the size before posting is the index of
        // this call's outcome.
        int before = Recorder.outcomes.size();
        page.postAction(action, new Recorder());
        idleUntil(() -> Recorder.outcomes.size() > before);
        return Recorder.outcomes.get(before);
    }

    @Test
    public void actionRunsInTheBackgroundAndSucceedsOnTheMainThread() {
        PagesTest.Page page = Robolectric.buildActivity(PagesTest.Page.class).setup().get();
        List<Thread> actionThreads = new ArrayList<>();
        // The action records the thread it ran on, for comparison with the main looper's thread.
        assertEquals("done", outcomeOf(page, () -> {
            actionThreads.add(Thread.currentThread());
            return "done";
        }));
        // The action ran off the main thread while onSuccess ran on it, matching RequestManager's
        // pool and main-looper Handler.
        assertNotSame(Looper.getMainLooper().getThread(), actionThreads.get(0));
        assertSame(Looper.getMainLooper().getThread(), Recorder.threads.get(0));
    }

    @Test
    public void failuresReachOnFail() {
        PagesTest.Page page = Robolectric.buildActivity(PagesTest.Page.class).setup().get();
        // IOException maps to CONNECTION, and another plain exception such as
        // IllegalStateException maps to DATA_ERROR.
        assertSame(RequestCallback.ErrorTypeEnum.CONNECTION, outcomeOf(page, () -> {
            throw new IOException("offline");
        }));
        assertSame(RequestCallback.ErrorTypeEnum.DATA_ERROR, outcomeOf(page, () -> {
            throw new IllegalStateException("broken");
        }));
        Action<String> custom = () -> {
            throw new CustomRequestException("quota");
        };
        // With the default delegate, a custom error's message reaches onFail unchanged.
        assertEquals("quota", ((RequestCallback.ErrorType) outcomeOf(page, custom)).getMessage());

        PagesTest.Page mapping = Robolectric.buildActivity(MappingPage.class).setup().get();
        // The same action through MappingPage's delegate yields the mapped message instead.
        assertEquals("mapped quota CustomRequestException",
                ((RequestCallback.ErrorType) outcomeOf(mapping, custom)).getMessage());
    }

    @Test
    public void resultFinishedWhilePausedArrivesOnResumeOnce() {
        ActivityController<PagesTest.Page> controller = Robolectric.buildActivity(PagesTest.Page.class).setup();
        controller.get().postAction(gated, new Recorder());
        // The only entry in the delegate's request cache is the request just posted.
        Request request = controller.get().delegate.mRequestCache.snapshot().keySet().iterator().next();
        // Pausing before the gate opens makes the action finish while the page is paused, and no
        // outcome may arrive then.
        controller.pause();
        gate.countDown();
        // Waits on the manager rather than on Recorder, since no callback is expected while the
        // page is paused.
        idleUntil(() -> !ActionHandler.INSTANCE.getRequestManager().isRequestInProgress(request));
        assertTrue(Recorder.outcomes.isEmpty());

        controller.resume();
        // A second pause and resume must not deliver the kept outcome again.
        controller.pause().resume();
        assertEquals(Arrays.asList("late"), Recorder.outcomes);
    }

    @Test
    public void pendingRequestReachesANewCallbackAfterRecreation() {
        ActivityController<PagesTest.Page> controller = Robolectric.buildActivity(PagesTest.Page.class).setup();
        Recorder original = new Recorder();
        controller.get().postAction(gated, original);
        // Recreation happens while the gated action is still blocked, so the outcome arrives after
        // the new page exists.
        controller.recreate();
        gate.countDown();
        idleUntil(() -> !Recorder.outcomes.isEmpty());

        assertEquals(Arrays.asList("late"), Recorder.outcomes);
        // The outcome went to a Recorder built for the new page, not to the instance passed to
        // postAction.
        assertNotSame(original, Recorder.receivers.get(0));
    }

    @Test
    public void leastRecentlyUsedCallbackIsEvictedPastTheCacheSize() {
        PageDelegate.setDefaultRequestCacheSize(3);
        // A delegate built after the change takes the new default as its cache's maximum. The
        // default is put back to 10 straight after, so later delegates are not affected.
        assertEquals(3, new PageDelegate(null, null).mRequestCache.maxSize());
        PageDelegate.setDefaultRequestCacheSize(10);

        PageDelegate single = new PageDelegate(null, null) {
            @Override
            protected int getRequestCacheSize() {
                return 1;
            }
        };
        // With a cache of one, posting the second action evicts the first callback, so only 2 is
        // recorded.
        single.postAction(() -> "1", new Recorder());
        single.postAction(() -> "2", new Recorder());
        assertEquals(1, single.mRequestCache.size());
        idleUntil(() -> Recorder.outcomes.contains("2"));
        assertEquals(Arrays.asList("2"), Recorder.outcomes);
    }
}

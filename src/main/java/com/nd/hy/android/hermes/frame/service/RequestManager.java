/*
 * Tracks requests in two main-thread maps. execute registers a request with its listener set, runs
 * the action on a cached thread pool and posts the outcome back through a main-looper Handler.
 * onFinished then drops the request. If nobody listens, the outcome is parked in mOutcomes until
 * callListenerWithCachedData takes it; otherwise each listener gets it in adding order. runAction
 * turns an action's result or exception into an Outcome kind, and deliver maps that kind onto one
 * of the four RequestListener methods.
 */
package com.nd.hy.android.hermes.frame.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.base.HermesLogger;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.exception.CustomRequestException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each action on a background thread and reports its outcome to the listeners of its request
 * on the main thread. An outcome that finds no listener is kept until
 * {@link #callListenerWithCachedData(RequestListener, Request)} hands it on.
 * Its maps are only used on the main thread.
 */
public class RequestManager {

    /**
     * Callbacks a RequestManager invokes on the main thread with a finished request's outcome.
     */
    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int resultCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /** requests in progress and who listens to them */
    private final Map<Request, Set<RequestListener>> mListeners = new HashMap<Request, Set<RequestListener>>();

    /** finished requests whose outcome nobody received yet */
    private final Map<Request, Outcome> mOutcomes = new HashMap<Request, Outcome>();

    public void execute(final Request request, final Action<?> action, RequestListener listener) {
        // The set must exist before addRequestListener, which ignores unknown requests.
        // LinkedHashSet keeps delivery in adding order and drops a listener added twice.
        mListeners.put(request, new LinkedHashSet<RequestListener>());
        addRequestListener(listener, request);
        // Bound to the main looper whatever thread calls execute, so onFinished and the maps it
        // touches run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; the maps are not touched here, only in the runnable
                // posted back.
                final Outcome outcome = runAction(action);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished(request, outcome);
                    }
                });
            }
        });
    }

    private static Outcome runAction(Action<?> action) {
        Bundle data = new Bundle();
        try {
            // The result goes under the key bundle-result; a null result is stored as null.
            data.putSerializable("bundle-result", action.execute());
            return new Outcome(Outcome.FINISHED, data);
        } catch (IOException e) {
            // Connection errors carry no data; deliver reports them with NO_RESULT_CODE.
            return new Outcome(Outcome.CONNECTION_ERROR, data);
        } catch (CustomRequestException e) {
            data.putString("message", e.getMessage());
            // The exception's class is stored beside its message. A page's handleCustomError later
            // receives both, as MappingPage in ActionsTest shows.
            data.putSerializable("exception", e.getClass());
            return new Outcome(Outcome.CUSTOM_ERROR, data);
        } catch (Exception e) {
            HermesLogger.E.print(e);
            return new Outcome(Outcome.DATA_ERROR, data);
        }
    }

    private void onFinished(Request request, Outcome outcome) {
        // Removing the entry ends isRequestInProgress for this request, so listeners added after
        // this point are ignored.
        Set<RequestListener> listeners = mListeners.remove(request);
        // If removeRequestListener took away every listener, the outcome is kept for
        // callListenerWithCachedData. When any listener is present, nothing is kept.
        if (listeners.isEmpty()) {
            mOutcomes.put(request, outcome);
        }
        for (RequestListener listener : listeners) {
            outcome.deliver(listener, request);
        }
    }

    public boolean isRequestInProgress(Request request) {
        return mListeners.containsKey(request);
    }

    /**
     * Adds a listener to a request in progress; a finished request is left alone.
     */
    public void addRequestListener(RequestListener listener, Request request) {
        Set<RequestListener> listeners = mListeners.get(request);
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeRequestListener(RequestListener listener) {
        // Removes the listener from every request in progress; the requests themselves keep
        // running.
        for (Set<RequestListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * Hands a kept outcome of the request to the listener, once.
     */
    public void callListenerWithCachedData(RequestListener listener, Request request) {
        // The outcome is absent while its request is still running or after it was handed on, and
        // the call then does nothing.
        Outcome outcome = mOutcomes.remove(request);
        if (outcome != null) {
            outcome.deliver(listener, request);
        }
    }

    /**
     * Holds a finished action's kind code and its Bundle until delivery. FINISHED and CUSTOM_ERROR
     * pass the Bundle on; the other kinds pass none.
     */
    private static class Outcome {
        static final int FINISHED = 0;
        static final int CONNECTION_ERROR = 1;
        static final int DATA_ERROR = 2;
        static final int CUSTOM_ERROR = 3;

        /** an I/O failure has no status code of its own */
        static final int NO_RESULT_CODE = -1;

        final int mKind;
        final Bundle mData;

        Outcome(int kind, Bundle data) {
            mKind = kind;
            mData = data;
        }

        void deliver(RequestListener listener, Request request) {
            switch (mKind) {
                case FINISHED:
                    listener.onRequestFinished(request, mData);
                    break;
                case CONNECTION_ERROR:
                    listener.onRequestConnectionError(request, NO_RESULT_CODE);
                    break;
                case CUSTOM_ERROR:
                    listener.onRequestCustomError(request, mData);
                    break;
                // DATA_ERROR, and any kind code not listed above, ends up here.
                default:
                    listener.onRequestDataError(request);
            }
        }
    }
}

package com.nd.hy.android.hermes.frame.action;

import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.service.RequestManager;

import java.io.Serializable;

/**
 * Starts actions through the one RequestManager of the process.
 */
public enum ActionHandler {
    INSTANCE;

    private final RequestManager mRequestManager = new RequestManager();

    public RequestManager getRequestManager() {
        return mRequestManager;
    }

    /**
     * Runs the action in the background; the listener hears of the returned request.
     */
    public <Result extends Serializable> Request postAction(Action<Result> action,
            RequestManager.RequestListener listener) {
        Request request = new Request();
        mRequestManager.execute(request, action, listener);
        return request;
    }
}

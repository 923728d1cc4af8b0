/*
 * Links a page-like host object to the framework's requests and events, keeping each posted
 * Request paired with its RequestCallback in a bounded LRU cache. The host's lifecycle drives it:
 * onCreate restores host fields and saved request pairs, and afterCreate runs the creation
 * callback now or once HermesApp reports ready. onResume reattaches or settles pending requests,
 * while onPause, onSave and onStop detach, persist and unregister. RequestManager results come in
 * through the listener methods, which find the callback by request and report success or a failure
 * type.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.util.LruCache;

import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.bus.EventReceiver;
import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.ActionHandler;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.exception.CustomRequestException;
import com.nd.hy.android.hermes.frame.service.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PageDelegate implements RequestManager.RequestListener {

    /**
     * Its annotated fields are saved and restored by RestoreUtil, and it is registered on EventBus
     * as an annotated receiver between onStart and onStop.
     */
    private Object host;

    private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";

    private static final String SAVED_STATE_REQUEST_CALLBACK_LIST = "savedStateRequestCallbackList";

    /**
     * Becomes true once the creation callback has run or HermesApp was already ready in
     * afterCreate; it keeps mCallback from running twice.
     */
    private boolean mHasCallCreate = false;

    /**
     * Static, so ids come from one sequence shared by every PageDelegate in the process.
     */
    private static final AtomicInteger LOADER_COUNTER = new AtomicInteger();

    protected ICallback<Bundle> mCallback;

    /**
     * Stays null unless afterCreate found the application not yet ready.
     */
    private EventReceiver mEventReceiver;

    /**
     * Entries are added by postAction or restored in onCreate, and removed when a result is
     * delivered or settled in onResume.
     */
    protected LruCache<Request, RequestCallback> mRequestCache;

    // request cache's size, default is 10
    public static int sRequestCacheSize = 10;

    /**
     * Only delegates constructed after this call use the new size, since the constructor reads it
     * once.
     */
    public static void setDefaultRequestCacheSize(int requestCacheSize){
        sRequestCacheSize = requestCacheSize;
    }

    protected int getRequestCacheSize(){
        return sRequestCacheSize;
    }

    public PageDelegate(Object host, final ICallback<Bundle> callback){
        // The capacity is read once here through getRequestCacheSize, so a subclass may override
        // it and setDefaultRequestCacheSize only affects delegates created later. When more
        // requests are pending than this capacity, the least recently used callback is evicted and
        // its result finds no callback.
        mRequestCache = new LruCache<Request, RequestCallback>(getRequestCacheSize());
        this.host = host;
        mCallback = callback;
    }

    public Object getHost(){
        return host;
    }

    /**
     * Host fields are restored first, then the request cache; afterCreate is expected to follow.
     */
    public void onCreate(Bundle savedInstanceState){
        RestoreUtil.loadState(savedInstanceState, host);
        onLoadRequestCache(savedInstanceState);
    }

    public void afterCreate(Bundle savedInstanceState){
        mHasCallCreate = HermesApp.isReady();
        if (mHasCallCreate){
            mCallback.callback(savedInstanceState);
        }
        else {
            registerReadyEvent(savedInstanceState);
        }
    }

    /**
     * The receiver removes itself after the first ready event, so later events of the same name do
     * nothing here.
     */
    private void registerReadyEvent(final Bundle savedInstanceState){
        if (mHasCallCreate){
            return;
        }
        mEventReceiver = new EventReceiver<Object>() {
            @Override
            public void onEvent(String name, Object data) {
                onApplicationIsReady(savedInstanceState);
                EventBus.unregisterReceiver(this);
            }
        };
        EventBus.registerReceiver(mEventReceiver, new String[]{"sGlobalEventApplicationIsReady"});
    }

    private void onApplicationIsReady(Bundle savedInstanceState){
        if (!mHasCallCreate) {
            mCallback.callback(savedInstanceState);
            mHasCallCreate = true;
        }
    }

    /**
     * Clearing first drops any entries left from before, so the cache holds only the restored
     * pairs.
     */
    private void onLoadRequestCache(Bundle savedInstanceState){
        mRequestCache.evictAll();
        if (savedInstanceState != null){
            List<Request> requestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
            try {
                List<RequestCallback> callbackList = loadRequestCallbackList(savedInstanceState);
                // Requests and callbacks are paired by index, so a saved state with three requests
                // and three callback classes gives pairs 0, 1 and 2. If either list is missing or
                // their sizes differ, nothing is restored.
                if (requestList != null && callbackList != null && requestList.size() == callbackList.size()) {
                    for (int i = 0, size = requestList.size(); i < size; ++i) {
                        mRequestCache.put(requestList.get(i), callbackList.get(i));
                    }
                }
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void onSaveRequestCache(Bundle outState){
        ArrayList<Request> requests = new ArrayList<Request>();
        List<RequestCallback> callbackList = new ArrayList<RequestCallback>();
        // snapshot returns a copy ordered from least to most recently used, and both lists are
        // built in that order so their indices match. Putting them back in the same order in
        // onLoadRequestCache keeps the recency order.
        for (Map.Entry<Request, RequestCallback> entry : mRequestCache.snapshot().entrySet()) {
            requests.add(entry.getKey());
            callbackList.add(entry.getValue());
        }
        outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, requests);
        saveRequestCallbackClazz(outState, callbackList);
    }

    /**
     * save the requestCallback's clazz to the bundle state, used to resume when the host restart
     */
    private void saveRequestCallbackClazz(Bundle data, List<RequestCallback> list){
        if (list == null){
            return;
        }
        ArrayList<Class<? extends RequestCallback>> classes = new ArrayList<Class<? extends RequestCallback>>(list.size());
        for (RequestCallback callback : list){
            if (callback != null) {
                classes.add(callback.getClass());
            }
        }
        data.putSerializable(SAVED_STATE_REQUEST_CALLBACK_LIST, classes);
    }

    /**
     * get the requestCallback's clazz list from bundle saved state, then create a ArrayList<RequestCallback>, used to resume when the host restart
     */
    private ArrayList<RequestCallback> loadRequestCallbackList(Bundle savedInstanceState) throws IllegalAccessException, InstantiationException{
        if (savedInstanceState == null){
            return new ArrayList<RequestCallback>();
        }
        ArrayList<RequestCallback> list = new ArrayList<RequestCallback>();
        ArrayList<Class<? extends RequestCallback>> classes = (ArrayList<Class<? extends RequestCallback>>)savedInstanceState.getSerializable(SAVED_STATE_REQUEST_CALLBACK_LIST);
        if (classes == null) {
            return list;
        }
        for (Class<? extends RequestCallback> cls : classes){
            // Each class needs an accessible no-argument constructor, or newInstance throws.
            list.add(cls.newInstance());
        }
        return list;
    }

    /**
     * The counter starts at zero, so the first call returns 1 and each later call returns the next
     * integer.
     */
    public static int generateLoaderId() {
        return LOADER_COUNTER.addAndGet(1);
    }

    public void onStart(){
        EventBus.registerAnnotatedReceiver(host);
        // onStop removed the ready receiver; a page still waiting gets it back, or runs it now if
        // the ready event came while the page was stopped.
        if (mEventReceiver != null && !mHasCallCreate) {
            EventBus.unregisterReceiver(mEventReceiver);
            if (HermesApp.isReady()) {
                mEventReceiver.onEvent("sGlobalEventApplicationIsReady", null);
            }
            else {
                EventBus.registerReceiver(mEventReceiver, new String[]{"sGlobalEventApplicationIsReady"});
            }
        }
    }

    /**
     * Iterating a snapshot copy allows entries to be removed from the live cache inside the loop.
     * A request still running gets this delegate back as its listener, and a finished one has its
     * cached result handed to this delegate and is then dropped.
     */
    public void onResume(){
        RequestManager requestManager = getRequestManager();
        for (Map.Entry<Request, RequestCallback> entry : mRequestCache.snapshot().entrySet()){
            Request request = entry.getKey();
            if (requestManager.isRequestInProgress(request)){
                requestManager.addRequestListener(this, request);
            }
            else {
                requestManager.callListenerWithCachedData(this, request);
                mRequestCache.remove(request);
            }
        }
    }

    /**
     * Entries stay cached while paused, so onResume can reattach or settle them.
     */
    public void onPause(){
        if (mRequestCache.size() > 0){
            getRequestManager().removeRequestListener(this);
        }
    }

    /**
     * Host fields and the request pairs go into the same bundle under separate keys, which
     * onCreate reads back.
     */
    public void onSave(Bundle outState){
        RestoreUtil.saveState(outState, host);
        onSaveRequestCache(outState);
    }

    /**
     * Pairs with onStart, which registers the host again and may restore the ready receiver.
     */
    public void onStop(){
        if (mEventReceiver != null) {
            EventBus.unregisterReceiver(mEventReceiver);
        }
        EventBus.unregisterAnnotatedReceiver(host);
    }

    /**
     * The action is posted with this delegate as listener, and the returned Request is the key
     * under which the callback waits for its result.
     */
    public <Result extends Serializable> void postAction(Action<Result> action, RequestCallback<Result> callback){
        Request request = ActionHandler.INSTANCE.postAction(action, this);
        mRequestCache.put(request, callback);
    }

    protected RequestManager getRequestManager(){
        return ActionHandler.INSTANCE.getRequestManager();
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // The callback can be missing, for example when LRU eviction removed it, and then the
        // result is discarded.
        RequestCallback callback = mRequestCache.get(request);
        mRequestCache.remove(request);
        if (callback != null){
            // With no "bundle-result" entry, the callback still gets onSuccess, with a null value.
            if (resultData.containsKey("bundle-result")) {
                callback.onSuccess(resultData.getSerializable("bundle-result"));
            }
            else {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * when request return connection error, the callback will be executed, and the request will be remove from cache
     */
    @Override
    public void onRequestConnectionError(Request request, int resultCode) {
        RequestCallback callback = mRequestCache.get(request);
        mRequestCache.remove(request);
        if (callback != null) {
            callback.onFail(RequestCallback.ErrorTypeEnum.CONNECTION);
        }
    }

    /**
     * when request return data error, the callback will be executed, and the request will be remove from cache
     */
    @Override
    public void onRequestDataError(Request request) {
        RequestCallback callback = mRequestCache.get(request);
        mRequestCache.remove(request);
        if (callback != null) {
            callback.onFail(RequestCallback.ErrorTypeEnum.DATA_ERROR);
        }
    }

    /**
     * when request return custom error, the callback will be executed; the request is removed from cache
     * when there is no callback or the resolved error type asks for it
     */
    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // Unlike the other results, a custom error with a callback may leave the request cached,
        // depending on the resolved error type.
        RequestCallback callback = mRequestCache.get(request);
        CustomErrorType customErrorType;
        if (callback != null) {
            // The message may be null when the bundle has no "message", and the exception class is
            // null when there is no "exception" entry.
            customErrorType = handleCustomError(request, resultData, resultData.getString("message"), getCustomExceptionClazz(resultData));
            if (customErrorType == null) {
                customErrorType = getMessageErrorType(resultData);
            }
            if (customErrorType.mustRemoveRequestFromCache()) {
                mRequestCache.remove(request);
            }
            callback.onFail(customErrorType);
        }
        else {
            mRequestCache.remove(request);
        }
    }

    private Class<? extends CustomRequestException> getCustomExceptionClazz(Bundle resultData){
        if (resultData.containsKey("exception")) {
            return (Class<? extends CustomRequestException>)resultData.getSerializable("exception");
        }
        return null;
    }

    /**
     * get the custom error request type for the message
     */
    private CustomErrorType getMessageErrorType(Bundle resultData) {
        // For example, a bundle without "message" gives the default message of
        // ErrorTypeEnum.CUSTOM.
        final boolean hasMessage = resultData != null && resultData.containsKey("message");
        final String message = hasMessage ? resultData.getString("message") : RequestCallback.ErrorTypeEnum.CUSTOM.getMessage();
        // This fallback type always asks for the request to be removed from the cache.
        return new CustomErrorType() {
            @Override
            public boolean mustRemoveRequestFromCache() {return true;}

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

   /**
    * hook for subclasses to map a custom request error to an error type.
    * if return null, the default message error type is used
    */
    protected CustomErrorType handleCustomError(Request request, Bundle resultData, String messageError, Class<? extends CustomRequestException> exceptionClazz){
        return null;
    }

    /**
     * Extends the callback error type with the choice of whether onRequestCustomError drops the
     * request from the cache.
     */
    public static interface CustomErrorType extends RequestCallback.ErrorType{
        boolean mustRemoveRequestFromCache();
    }
}

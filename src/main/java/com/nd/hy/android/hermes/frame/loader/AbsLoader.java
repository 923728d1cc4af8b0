/*
 * Adapts LoaderManager cursor callbacks to a typed listener. Subclasses build the Loader in
 * onCreateLoader from the stored selection, arguments, projection and sort order, and turn the
 * delivered Cursor into T through convertData. The query fields are set with chained setters
 * before the loader starts, because the subclasses read them when the loader is created. When a
 * load finishes, the converted value goes to the listener; on reset the listener gets null.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.nd.hy.android.hermes.frame.base.AppContextUtil;
import com.nd.hy.android.hermes.frame.loader.util.ProviderCriteria;

/**
 * Loader基类
 *
 */
public abstract class AbsLoader<T> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * May be null, in which case both callbacks do nothing.
     */
    protected IUpdateListener<T> mListener;

    protected String mSelection;
    protected String[] mArguments;
    protected String[] mProjection;
    protected String mSortOrder;

    public AbsLoader(IUpdateListener<T> listener) {
        mListener = listener;
    }

    public AbsLoader(IUpdateListener<T> listener, ProviderCriteria pc) {
        mListener = listener;
        setProviderCriteria(pc);
    }

    public AbsLoader<T> setSelection(String selection, String[] arguments) {
        this.mSelection = selection;
        this.mArguments = arguments;
        return this;
    }

    public AbsLoader<T> setProjection(String[] projection) {
        this.mProjection = projection;
        return this;
    }

    /**
     * Replaces the selection, arguments and sort order from the criteria but leaves the projection
     * as it was; a null pc throws NullPointerException.
     */
    public AbsLoader<T> setProviderCriteria(ProviderCriteria pc) {
        setSelection(pc.getWhereClause(), pc.getWhereParams());
        setSortOrder(pc.getOrderClause());
        return this;
    }

    public String getSelection() {
        return mSelection;
    }

    public AbsLoader<T> setSelection(String selection) {
        this.mSelection = selection;
        return this;
    }

    public String[] getArguments() {
        return mArguments;
    }

    public AbsLoader<T> setArguments(String[] arguments) {
        this.mArguments = arguments;
        return this;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public AbsLoader<T> setSortOrder(String sortOrder) {
        this.mSortOrder = sortOrder;
        return this;
    }

    /**
     * Final, so subclasses shape results only through convertData and not by overriding delivery.
     */
    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mListener != null) {
            mListener.onUpdate(convertData(data));
        }
    }

    /**
     * Sends null so the listener drops any data that came from the old cursor.
     */
    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        if (mListener != null) {
            mListener.onUpdate(null);
        }
    }

    /**
     * Receives the cursor as delivered; the implementations in this package accept a null cursor.
     */
    public abstract T convertData(Cursor data);

    protected Context getAppContext() {
        return AppContextUtil.getContext();
    }

}

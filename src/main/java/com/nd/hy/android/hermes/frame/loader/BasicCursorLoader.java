/*
 * Loads rows of an ActiveAndroid model table through its content-provider URI and hands the raw
 * Cursor to the listener unchanged, using the query parts held by AbsLoader.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.nd.hy.android.hermes.frame.loader.util.ProviderCriteria;

/**
 * 基本的CursorLoader
 *
 */
public class BasicCursorLoader<T extends Model> extends AbsLoader<Cursor> {

    private Class<T> mClazz;

    public BasicCursorLoader(Class<T> clazz, IUpdateListener<Cursor> listener) {
        super(listener);
        this.mClazz = clazz;
    }

    public BasicCursorLoader(Class<T> clazz, IUpdateListener<Cursor> listener,
            ProviderCriteria pc) {
        super(listener, pc);
        this.mClazz = clazz;
    }

    /**
     * Identity conversion: the listener gets the same cursor the loader produced, which stays
     * under the loader's management.
     */
    @Override
    public Cursor convertData(Cursor data) {
        return data;
    }

    /**
     * The URI is built from the model class with a null id, so the query covers the whole table,
     * filtered only by the selection.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getAppContext(), ContentProvider.createUri(mClazz, null),
                getProjection(), getSelection(), getArguments(), getSortOrder());
    }

}

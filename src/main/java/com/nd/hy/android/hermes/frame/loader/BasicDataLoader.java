/*
 * Queries a model's table the same way as the cursor loader but delivers only the first row, built
 * into a new instance of the model class.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.nd.hy.android.hermes.frame.base.AppContextUtil;
import com.nd.hy.android.hermes.frame.loader.util.ProviderCriteria;

/**
 * 基本Model的Loader
 *
 */
public class BasicDataLoader<T extends Model> extends AbsLoader<T> {

    /**
     * Needs an accessible no-argument constructor, since convertData creates the result with
     * newInstance.
     */
    private Class<T> mClazz;

    public BasicDataLoader(Class<T> clazz, IUpdateListener<T> listener) {
        super(listener);
        this.mClazz = clazz;
    }

    public BasicDataLoader(Class<T> clazz, IUpdateListener<T> listener, ProviderCriteria pc) {
        super(listener, pc);
        this.mClazz = clazz;
    }

    /**
     * Only the first row is read. For three matching rows, the listener gets one model built from
     * row 0; with no rows or a null cursor it gets null. A failed newInstance is printed and also
     * yields null.
     */
    @Override
    public T convertData(Cursor data) {

        if (data == null) {
            return null;
        }

        try {
            T result = null;
            if (data.moveToFirst()) {
                result = mClazz.newInstance();
                result.loadFromCursor(data);
            }
            return result;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The sort order matters here because it decides which row comes first and is therefore
     * delivered.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(AppContextUtil.getContext(), ContentProvider.createUri(mClazz, null),
                getProjection(), getSelection(), getArguments(), getSortOrder());
    }

}

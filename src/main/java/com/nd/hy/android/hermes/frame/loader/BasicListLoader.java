/*
 * Queries a model's table through its content-provider URI, turns every returned row into a model
 * instance, and delivers the list to the listener.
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

import java.util.List;

/**
 * 基本的Model加载器
 *
 */
public class BasicListLoader<T extends Model> extends AbsLoader<List<T>> {

    private Class<T> mClazz;

    public BasicListLoader(Class<T> clazz, IUpdateListener<List<T>> listener) {
        super(listener);
        this.mClazz = clazz;

    }

    public BasicListLoader(Class<T> clazz, IUpdateListener<List<T>> listener, ProviderCriteria pc) {
        super(listener, pc);
        this.mClazz = clazz;
    }

    /**
     * Delegates to ModelDao.listFromCursor: a null cursor gives null, an empty one gives an empty
     * list, and rows whose instance cannot be created are skipped.
     */
    @Override
    public List<T> convertData(Cursor data) {
        return ModelDao.listFromCursor(data, mClazz);
    }

    /**
     * The sort order set on this loader decides the order of the delivered list.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(AppContextUtil.getContext(), ContentProvider.createUri(mClazz, null),
                getProjection(), getSelection(), getArguments(), getSortOrder());
    }

}

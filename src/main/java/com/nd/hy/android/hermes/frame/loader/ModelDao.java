/*
 * Replaces the stored rows of one ActiveAndroid model with new data inside a single transaction.
 * The rows matched by the optional where clause are loaded, those from a given index onward are
 * deleted, and then the new entries are saved. update and updateList wrap this work in begin,
 * setTransactionSuccessful and end, so an exception leaves the transaction unmarked and it is not
 * committed. The where clause and its arguments are shared state read by every delete query. A
 * static helper also builds model lists from a cursor for the list loader.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.frame.base.HermesLogger;
import com.nd.hy.android.hermes.frame.loader.util.ProviderCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * DbModel更新的Dao
 */
public class ModelDao<T extends Model> {

    private Class<T> mClazz;

    /**
     * Null means no filter, so deletes then cover the whole table; mWhereArgs is used only when
     * mWhere is set.
     */
    private String mWhere;
    private String[] mWhereArgs;

    public ModelDao(Class<T> clazz) {
        mClazz = clazz;
    }

    /**
     * 指定查询的where 语句
     */
    public ModelDao(Class<T> clazz, String where) {
        mClazz = clazz;
        mWhere = where;
    }

    /**
     * 指定查询的where 语句及其参数
     */
    public ModelDao(Class<T> clazz, String where, String[] args) {
        mClazz = clazz;
        mWhere = where;
        mWhereArgs = args;
    }

    /**
     * Takes only the where part of the criteria; its order clause is not used, so the index given
     * as begin follows the unordered query's row order.
     */
    public ModelDao(Class<T> clazz, ProviderCriteria pc) {
        mClazz = clazz;
        mWhere = pc.getWhereClause();
        mWhereArgs = pc.getWhereParams();
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhere(String where) {
        this.mWhere = where;
    }

    public String[] getWhereArgs() {
        return mWhereArgs;
    }

    public void setWhereArgs(String[] whereArgs) {
        this.mWhereArgs = whereArgs;
    }

    /**
     * setTransactionSuccessful runs only if doUpdate returns normally; endTransaction in finally
     * closes the transaction either way.
     */
    public final void update(T data) {
        ActiveAndroid.beginTransaction();
        try {
            doUpdate(data);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void doUpdate(T data) {
        // A begin of 0 deletes every matched row, so a null data leaves the filtered set empty.
        removeAll(genFrom(0), 0);

        if (data == null) {
            return;
        }

        data.save();
        Log.e("ModelDao save", data.toString());
    }

    /**
     * begin is an index into the filtered query result, not a row id.
     */
    public final void updateList(List<T> data, int begin) {
        ActiveAndroid.beginTransaction();
        try {
            doUpdateList(data, begin);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 用 data中的数据更新begin之后的数据库数据
     *
     * @param data
     * @param begin
     */
    protected void doUpdateList(List<T> data, int begin) {

        // 先把原来的先删除
        removeAll(genFrom(begin), begin);

        // Even with null data, the rows from begin onward have already been deleted.
        if (data == null) {
            return;
        }

        // Entries are saved in list order. For begin 20 and a 30-row result, rows 20 to 29 are
        // deleted before these entries are saved, while rows 0 to 19 stay.
        for (T entry : data) {
            entry.save();
            Log.e("ModelDao", "save " + entry.toString());
        }

    }

    /**
     * begin plays no part in the query; the offset is applied later in removeAll. The cast to
     * Object[] passes each argument as its own bind value rather than passing the whole array as
     * one.
     */
    private From genFrom(int begin) {
        From from = new Select().from(mClazz);
        if (mWhere != null) {
            if (mWhereArgs == null) {
                from.where(mWhere);
            } else {
                from.where(mWhere, (Object[]) mWhereArgs);
            }
        }
        return from;
    }

    /**
     * 删除查询结果中从begin位置开始的数据
     *
     * @param from
     * @param begin
     */
    private void removeAll(From from, int begin) {
        try {
            // Loads every matched row into memory before deleting any of them.
            List<T> list = from.execute();
            if (list != null) {
                int size = list.size();
                // A begin at or past the size deletes nothing; begin must not be negative, or get
                // throws.
                for (int i = begin; i < size; i++) {
                    list.get(i).delete();
                    Log.e("ModelDao", "remove " + list.get(i).toString());
                }

            }

        } catch (SQLException e) {
            // A SQLException stops the deletes and is thrown on, so the caller's transaction is
            // rolled back and no save follows.
            Log.e("ModelDao", "removeAll", e);
            throw e;
        }
    }

    /**
     * Reads every row from the first, whatever the cursor's current position, so a cursor that is
     * delivered again yields its rows again. The cursor is not closed here.
     */
    public static <T extends Model> List<T> listFromCursor(Cursor cursor, Class<T> clazz) {
        // A null cursor yields null rather than an empty list, and the list loader passes that on.
        if (cursor == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            try {
                // Each row needs a fresh instance; a row whose instance cannot be created is
                // logged and skipped, so the list can be shorter than the cursor.
                T data = clazz.newInstance();
                data.loadFromCursor(cursor);
                result.add(data);
            } catch (InstantiationException e) {
                HermesLogger.E.print(e);
            } catch (IllegalAccessException e) {
                HermesLogger.E.print(e);
            }
        }
        return result;
    }


}

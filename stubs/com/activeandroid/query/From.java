/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement written from the
 * frame's calls, on SQLite through Android's own API.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of one model table, in the table's own order.
 */
public final class From {

    private final Class<? extends Model> mTable;

    private String mWhere;

    private String[] mArguments;

    From(Class<? extends Model> table) {
        mTable = table;
    }

    public From where(String clause) {
        mWhere = clause;
        return this;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(ActiveAndroid.table(mTable), null, mWhere, mArguments,
                null, null, null)) {
            while (cursor.moveToNext()) {
                T model = (T) mTable.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }
}

/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement written from the
 * frame's calls, on SQLite through Android's own API.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.content.ContentProvider;

import java.lang.reflect.Field;

/**
 * A row of the table of its class. Saving and deleting notify the row's content URI.
 */
public abstract class Model {

    private Long mId;

    /**
     * Returns nothing in this stub, unlike ActiveAndroid, whose save returns the row id.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        values.put("Id", mId);
        try {
            // Every non-static, non-transient, non-synthetic field becomes a column in this stub,
            // where ActiveAndroid writes only fields marked with @Column.
            for (Field field : ActiveAndroid.columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else {
                    // Any other field type is cast to String here and throws, where ActiveAndroid
                    // also stores dates, enums and model references.
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        mId = ActiveAndroid.getDatabase().insertWithOnConflict(ActiveAndroid.table(getClass()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange();
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.table(getClass()), "Id = ?",
                new String[]{String.valueOf(mId)});
        notifyChange();
    }

    /**
     * Sets the id and each field that the cursor has a column for, from its current row.
     */
    public final void loadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("Id");
        if (idIndex >= 0) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                int index = cursor.getColumnIndex(field.getName());
                Class<?> type = field.getType();
                if (index < 0 || cursor.isNull(index) && type.isPrimitive()) {
                    continue;
                }
                if (cursor.isNull(index)) {
                    field.set(this, null);
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyChange() {
        ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
    }
}

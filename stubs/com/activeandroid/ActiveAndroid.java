/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement written from the
 * frame's calls, on SQLite through Android's own API.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the database. A model's table is named after its class, with the column "Id" and one
 * column a field (TEXT for a String, REAL for a double, INTEGER for an int, a long or a boolean,
 * boxed or not). Each use asks for it with CREATE TABLE IF NOT EXISTS, so a table whose creation
 * was rolled back with a transaction comes back.
 */
public final class ActiveAndroid {

    private static Context sContext;

    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
        sDatabase = sContext.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    public static Context getContext() {
        return sContext;
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    public static void beginTransaction() {
        sDatabase.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        sDatabase.setTransactionSuccessful();
    }

    public static void endTransaction() {
        sDatabase.endTransaction();
    }

    /**
     * The table of the model class, created if it does not exist yet.
     */
    public static String table(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> column = field.getType();
            sql.append(", ").append(field.getName()).append(column == String.class ? " TEXT"
                    : column == double.class || column == Double.class ? " REAL" : " INTEGER");
        }
        sDatabase.execSQL(sql.append(')').toString());
        return type.getSimpleName();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (; type != Model.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}

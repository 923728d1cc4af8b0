/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement written from the
 * frame's calls, on SQLite through Android's own API.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}

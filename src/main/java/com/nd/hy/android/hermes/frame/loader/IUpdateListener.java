/*
 * Receives each result a loader delivers, which may be null.
 */
package com.nd.hy.android.hermes.frame.loader;

public interface IUpdateListener<T> {

    void onUpdate(T data);
}

/*
 * Stand-in for the maker's commons library, which no registry serves: written from the frame's
 * calls.
 */
package com.nd.hy.android.commons.bus;

public interface EventReceiver<T> {

    void onEvent(String name, T data);
}

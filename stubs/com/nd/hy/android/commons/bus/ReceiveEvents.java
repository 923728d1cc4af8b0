/*
 * Stand-in for the maker's commons library, which no registry serves: written from the frame's
 * calls.
 */
package com.nd.hy.android.commons.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method with one parameter, the event's data, that receives the named events once its
 * object is registered with {@link EventBus#registerAnnotatedReceiver(Object)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReceiveEvents {

    String[] name();
}

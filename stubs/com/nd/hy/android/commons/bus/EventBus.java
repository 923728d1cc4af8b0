/*
 * Stand-in for the maker's commons library, which no registry serves: an in-process event bus
 * written from the frame's calls.
 */
package com.nd.hy.android.commons.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers a posted event on the posting thread to the receivers registered for its name. A
 * receiver may unregister itself while it receives an event.
 */
public final class EventBus {

    private static final Map<String, List<EventReceiver>> sReceivers = new HashMap<>();

    private static final Map<Object, List<EventReceiver>> sAnnotatedReceivers = new IdentityHashMap<>();

    private EventBus() {
    }

    public static synchronized void registerReceiver(EventReceiver receiver, String[] names) {
        for (String name : names) {
            sReceivers.computeIfAbsent(name, key -> new ArrayList<>()).add(receiver);
        }
    }

    public static synchronized void unregisterReceiver(EventReceiver receiver) {
        for (List<EventReceiver> receivers : sReceivers.values()) {
            receivers.remove(receiver);
        }
    }

    /**
     * Registers each method of the target marked with {@link ReceiveEvents}.
     */
    public static synchronized void registerAnnotatedReceiver(Object target) {
        List<EventReceiver> receivers = new ArrayList<>();
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                ReceiveEvents mark = method.getAnnotation(ReceiveEvents.class);
                if (mark != null) {
                    method.setAccessible(true);
                    EventReceiver<Object> receiver = (name, data) -> invoke(method, target, data);
                    registerReceiver(receiver, mark.name());
                    receivers.add(receiver);
                }
            }
        }
        sAnnotatedReceivers.put(target, receivers);
    }

    public static synchronized void unregisterAnnotatedReceiver(Object target) {
        List<EventReceiver> receivers = sAnnotatedReceivers.remove(target);
        if (receivers != null) {
            receivers.forEach(EventBus::unregisterReceiver);
        }
    }

    public static void postEvent(String name, Object data) {
        List<EventReceiver> receivers;
        synchronized (EventBus.class) {
            receivers = new ArrayList<>(sReceivers.getOrDefault(name, Collections.emptyList()));
        }
        for (EventReceiver receiver : receivers) {
            receiver.onEvent(name, data);
        }
    }

    private static void invoke(Method method, Object target, Object data) {
        try {
            method.invoke(target, data);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

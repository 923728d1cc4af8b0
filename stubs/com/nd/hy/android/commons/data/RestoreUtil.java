/*
 * Stand-in for the maker's commons library, which no registry serves: written from the frame's
 * calls.
 */
package com.nd.hy.android.commons.data;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the fields marked with {@link Restore} between an object and a bundle, each under the
 * field's name. A null bundle does nothing.
 */
public final class RestoreUtil {

    private RestoreUtil() {
    }

    /**
     * Sets each marked field that the bundle holds a value for.
     */
    public static void loadState(Bundle bundle, Object target) {
        if (bundle == null) {
            return;
        }
        try {
            for (Field field : markedFields(target)) {
                if (bundle.containsKey(field.getName())) {
                    field.set(target, bundle.get(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts each marked field into the bundle; its value must be Parcelable or Serializable.
     */
    public static void saveState(Bundle bundle, Object target) {
        if (bundle == null) {
            return;
        }
        try {
            for (Field field : markedFields(target)) {
                Object value = field.get(target);
                if (value instanceof Parcelable) {
                    bundle.putParcelable(field.getName(), (Parcelable) value);
                } else {
                    bundle.putSerializable(field.getName(), (Serializable) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> markedFields(Object target) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Restore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}

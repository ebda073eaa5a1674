/*
 * Stand-in for Firebase's DataSnapshot: one child of a query in this process's in-memory
 * database (see FirebaseDatabase), read back as a class through its public fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    Object child(String name) {
        return value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
    }

    /** A new T (it needs a no-argument constructor) whose public fields take this node's values. */
    public <T> T getValue(Class<T> valueType) {
        try {
            // Always a new instance, even for a missing node, where Firebase gives null.
            T result = valueType.getConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object child = child(field.getName());
                if (child instanceof Number) {
                    Number number = (Number) child;
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        child = number.intValue();
                    } else if (type == long.class || type == Long.class) {
                        child = number.longValue();
                    } else if (type == double.class || type == Double.class) {
                        child = number.doubleValue();
                    }
                }
                if (child != null) {
                    field.set(result, child);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + key + " as " + valueType.getName(), e);
        }
    }
}

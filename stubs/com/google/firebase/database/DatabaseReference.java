/*
 * Stand-in for Firebase's DatabaseReference: a path in this process's in-memory database (see
 * FirebaseDatabase). setValue stores an object as a node of its public fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, -1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.append(path, pathString));
    }

    /** A child under a new unique key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(database.nextKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores the value here; null removes the node. */
    public void setValue(Object value) {
        database.set(path, toNode(value));
    }

    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Map) {
            return value;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        try {
            // Only public fields are stored; Firebase also reads getters.
            for (Field field : value.getClass().getFields()) {
                Object child = Modifier.isStatic(field.getModifiers()) ? null : toNode(field.get(value));
                if (child != null) {
                    node.put(field.getName(), child);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return node.isEmpty() ? null : node;
    }
}

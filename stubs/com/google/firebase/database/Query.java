/*
 * Stand-in for Firebase's Query: the children of a node in this process's in-memory database
 * (see FirebaseDatabase), ordered by key or by one child's value, optionally the first N only.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, limit);
    }

    public Query limitToFirst(int count) {
        return new Query(database, path, orderBy, count);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    /** The children this query selects, in its order. */
    List<DataSnapshot> children() {
        List<DataSnapshot> children = new ArrayList<>();
        Object node = database.get(path);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int byValue = orderBy == null ? 0 : compareValues(a.child(orderBy), b.child(orderBy));
                // Ties, and queries with no order, use plain string order of keys; the library
                // puts keys that parse as 32-bit integers first, in numeric order, so "9" precedes
                // "10" there but follows it here.
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        return limit >= 0 && children.size() > limit ? children.subList(0, limit) : children;
    }

    /** Missing values first, then false, true, numbers, text and nodes. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0 || a == null || a instanceof Map) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}

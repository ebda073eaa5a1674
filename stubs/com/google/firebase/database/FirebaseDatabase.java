/*
 * Stand-in for the Firebase Realtime Database client and its server: an in-memory database in
 * this process. Values form a tree of maps; a change is pushed to every listening query on the
 * main thread, as child added, changed, moved and removed events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private long lastPush;
    private final Map<ChildEventListener, Query> queries = new IdentityHashMap<>();
    private final Map<ChildEventListener, List<DataSnapshot>> delivered = new IdentityHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String nextKey() {
        // Keys here are a dash and 19 decimal digits; the library's push IDs are 20 characters
        // from a 64-character alphabet, with random characters after the time part.
        lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
        return String.format("-%019d", lastPush);
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    void set(List<String> path, Object value) {
        synchronized (this) {
            root = put(root, path, 0, value);
        }
        refresh();
    }

    /** Returns a copy of node with value at path; the old tree stays as it was. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<String, Object>();
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    void listen(Query query, ChildEventListener listener) {
        synchronized (this) {
            // Queries are keyed by listener alone, so adding one listener to a second query
            // replaces the first, and removing it drops it everywhere; the library keeps a
            // listener per query.
            queries.put(listener, query);
            delivered.put(listener, new ArrayList<DataSnapshot>());
        }
        refresh();
    }

    synchronized void unlisten(ChildEventListener listener) {
        queries.remove(listener);
        delivered.remove(listener);
    }

    private void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ChildEventListener listener : new ArrayList<>(queries.keySet())) {
                    if (queries.containsKey(listener)) {
                        dispatch(listener, queries.get(listener).children());
                    }
                }
            }
        });
    }

    /** Tells the listener how its last view of the query became now. */
    private void dispatch(ChildEventListener listener, List<DataSnapshot> now) {
        List<DataSnapshot> view = delivered.get(listener);
        delivered.put(listener, now);
        List<String> keys = new ArrayList<>();
        for (DataSnapshot old : view) {
            if (indexOf(now, old.getKey()) < 0) {
                listener.onChildRemoved(old);
            } else {
                keys.add(old.getKey());
            }
        }
        for (int i = 0; i < now.size(); i++) {
            DataSnapshot snapshot = now.get(i);
            String previous = i == 0 ? null : now.get(i - 1).getKey();
            int at = keys.indexOf(snapshot.getKey());
            if (at < 0) {
                keys.add(i, snapshot.getKey());
                listener.onChildAdded(snapshot, previous);
                continue;
            }
            if (!snapshot.value.equals(view.get(indexOf(view, snapshot.getKey())).value)) {
                listener.onChildChanged(snapshot, previous);
            }
            if (at != i) {
                keys.remove(at);
                keys.add(i, snapshot.getKey());
                listener.onChildMoved(snapshot, previous);
            }
        }
    }

    private static int indexOf(List<DataSnapshot> snapshots, String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    static List<String> append(List<String> path, String names) {
        List<String> child = new ArrayList<>(path);
        child.addAll(Arrays.asList(names.split("/")));
        return child;
    }
}

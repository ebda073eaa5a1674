/*
 * Stand-in for Firebase's ChildEventListener: told of a query's children as they are added,
 * changed, moved and removed in this process's in-memory database (see FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * Lacks the library's onCancelled callback.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);
}

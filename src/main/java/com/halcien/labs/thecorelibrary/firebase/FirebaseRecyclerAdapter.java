/*
 * Mirrors a Firebase query as a RecyclerView list. The constructor registers the adapter as the
 * query's child listener right away. Each child event then edits mSnapshots at the position the
 * query reports and sends the matching row notification. Binding reads the stored snapshot as the
 * model class and hands it to populateViewHolder. mSnapshots is the only state shared by the
 * listener side and the adapter side, and it stays in query order because each child is placed
 * after its previous sibling's key. Updates continue until cleanup() is called.
 */
package com.halcien.labs.thecorelibrary.firebase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the children of a query as rows, in the query's order, following them as they are added,
 * changed, moved and removed, until cleanup() stops listening.
 *
 * @param <T>  the class each child is read as
 * @param <VH> the row holder; it needs a public constructor taking the row's View
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ChildEventListener {

    private final Context mContext;
    private final Class<T> mModelClass;
    private final int mModelLayout;
    private final Class<VH> mViewHolderClass;
    private final Query mQuery;
    /**
     * Row position i always shows mSnapshots.get(i), so every edit here is paired with a notify
     * call at the same index.
     */
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();

    public FirebaseRecyclerAdapter(Context context, Class<T> modelClass, int modelLayout,
                                   Class<VH> viewHolderClass, Query query) {
        mContext = context;
        mModelClass = modelClass;
        mModelLayout = modelLayout;
        mViewHolderClass = viewHolderClass;
        mQuery = query;
        mQuery.addChildEventListener(this);
    }

    public void cleanup() {
        mQuery.removeEventListener(this);
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mModelLayout, parent, false);
        try {
            // Builds the holder through its public one-argument View constructor; a missing,
            // inaccessible or throwing constructor surfaces as IllegalStateException.
            return mViewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // The snapshot is converted to the model class on every bind, not once when it arrives.
        populateViewHolder(viewHolder, mSnapshots.get(position).getValue(mModelClass), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        int index = indexAfter(previousChildName);
        mSnapshots.add(index, snapshot);
        notifyItemInserted(index);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        int index = indexOf(snapshot.getKey());
        mSnapshots.set(index, snapshot);
        notifyItemChanged(index);
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        int index = indexOf(snapshot.getKey());
        mSnapshots.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        // The child is removed first so that the target index is computed on the shortened list.
        // For example, with [a, b, c] and c moving after a, from is 2, the list becomes [a, b], to
        // is indexOf(a) + 1 = 1, and the result is [a, c, b].
        int from = indexOf(snapshot.getKey());
        mSnapshots.remove(from);
        int to = indexAfter(previousChildName);
        mSnapshots.add(to, snapshot);
        notifyItemMoved(from, to);
    }

    private int indexAfter(String previousChildName) {
        // A null previous name means the child is first in the query, so it goes to index 0.
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }

    private int indexOf(String key) {
        for (int i = 0; i < mSnapshots.size(); i++) {
            if (mSnapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        // A key that is not held means the list and the query have diverged, so this fails instead
        // of editing the wrong row.
        throw new IllegalArgumentException("Unknown key: " + key);
    }
}

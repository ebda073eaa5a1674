/*
 * Shows up to 200 records from the "messages" database node in a scrolling list, one row per
 * record, with an ad view in the same layout. onCreateView builds the list and its layout manager.
 * onStart then creates a fresh FirebaseRecyclerAdapter, whose populateViewHolder copies each
 * Messages record into a ChatHolder's text views, and onStop calls cleanup on that adapter.
 * onCreateView must run before onStart, because the adapter is set on mMessages and its scroll
 * observer uses mManager.
 */
package com.garsavia.android.wifiscanner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.halcien.labs.thecorelibrary.BaseFragment;
import com.halcien.labs.thecorelibrary.firebase.FirebaseRecyclerAdapter;
import com.garsavia.android.wifiscanner.R;
import com.garsavia.android.wifiscanner.objects.Messages;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessagesAllFragment extends BaseFragment {

    private RecyclerView mMessages;
    private LinearLayoutManager mManager;
    private View view;
    private static String DB_ROOT_NODE_NAME = "messages";

    final DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Points at the "messages" child of the database root; the adapter's query in
     * attachRecyclerViewAdapter is built on this reference.
     */
    final DatabaseReference conditionRef = mRootRef.child(DB_ROOT_NODE_NAME);

    private FirebaseRecyclerAdapter<Messages, ChatHolder> mRecyclerViewAdapter;

    /**
     * Holds one row view; each setter looks up its own TextView in the row layout by id and writes
     * one field of a record.
     */
    public static class ChatHolder extends RecyclerView.ViewHolder {
        View mView;

        public ChatHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * The name is drawn in dark red when the record is locked and in dark green otherwise.
         */
        public void setName(String text, boolean locked, Context ctx) {
            TextView field = (TextView) mView.findViewById(R.id.name_text);
            field.setText(text);

            if (locked){
                field.setTextColor(ctx.getResources().getColor(R.color.red_dark));
            } else {
                field.setTextColor(ctx.getResources().getColor(R.color.green_dark));
            }
        }

        public void setDB(String text) {
            TextView field = (TextView) mView.findViewById(R.id.db_text);
            field.setText(text);
        }

        public void setCount(int count) {
            TextView field = (TextView) mView.findViewById(R.id.count_text);
            field.setText(count + " hotspots found" );
        }

        public void setFrequency(String text) {
            TextView field = (TextView) mView.findViewById(R.id.frequency_text);
            field.setText(text);
        }

        public void setChannel(String text) {
            TextView field = (TextView) mView.findViewById(R.id.channel_text);
            field.setText(text);
        }

        public void setLocaleTime(long textTime, String timeZone) {
            // Rows without a stored zone get an empty time_zone view, so a recycled holder shows
            // no other row's time.
            if (!TextUtils.isEmpty(timeZone)) {
                // submittedOn is read as seconds: its absolute value is scaled to milliseconds, so
                // -90 becomes 90 and then 90000 ms after the epoch. Rounding to scale zero leaves
                // this whole number unchanged.
                BigDecimal bd = new BigDecimal(Math.abs(textTime));
                bd = bd.multiply(new BigDecimal(1000)).setScale(0, RoundingMode.HALF_UP);
                DateTime someDate = new DateTime(bd.longValue());
                // The stored zone string must be a zone ID that Joda-Time recognises, such as
                // "Europe/Paris".
                DateTimeZone zone = DateTimeZone.forID(timeZone);
                DateTime zonedDate = someDate.withZone(zone);
                // Prints the instant as a 24-hour clock time in that zone, giving text such as "at
                // 14:05 in Europe/Paris zone".
                DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
                String localTime = fmt.print(zonedDate);

                TextView field = (TextView) mView.findViewById(R.id.time_zone);
                field.setText("at " + localTime + " in " + timeZone + " zone");
            } else {
                ((TextView) mView.findViewById(R.id.time_zone)).setText("");
            }
        }

        /**
         * Uses the same seconds-to-milliseconds conversion as setLocaleTime and passes the result
         * to the RelativeTimeTextView, which shows it as time relative to now.
         */
        public void setTime(Long textTime) {
            BigDecimal bd = new BigDecimal(Math.abs(textTime));
            bd = bd.multiply(new BigDecimal(1000)).setScale(0, RoundingMode.HALF_UP);
            DateTime someDate = new DateTime(bd.longValue());
            RelativeTimeTextView v = (RelativeTimeTextView) mView.findViewById(R.id.time_text);
            v.setReferenceTime(someDate.getMillis());
        }
    }

    DateTime dt = new DateTime(); // current time

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_messages, container, false);
        mMessages = (RecyclerView) view.findViewById(R.id.messagesList);
        mManager = new LinearLayoutManager(getActivity());
        mMessages.setHasFixedSize(true);
        mMessages.setLayoutManager(mManager);

        // Stores the layout's ad view in the inherited mAdview field before verifyAdRequest is
        // called.
        mAdview = (AdView) view.findViewById(R.id.adView);
        verifyAdRequest();

        return view;
    }

    // on start
    @Override
    public void onStart() {
        super.onStart();

        attachRecyclerViewAdapter();
    }

    // on stop
    @Override
    public void onStop() {
        super.onStop();

        // The adapter is null if onStop comes before any onStart. onStart builds a new adapter
        // every time, so the current one is cleaned up here before the next start replaces it.
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.cleanup();
        }
    }

    // method to attach the adapter
    private void attachRecyclerViewAdapter() {

        // The query sorts records by submittedOn in ascending order and keeps only the first 200.
        // For example, with 300 records, the 200 with the smallest submittedOn values are listed.
        mRecyclerViewAdapter = new FirebaseRecyclerAdapter<Messages, ChatHolder>(
                getContext(), Messages.class, R.layout.message_row, ChatHolder.class,
                conditionRef.orderByChild("submittedOn").limitToFirst(200)
                ){
            @Override
            protected void populateViewHolder(ChatHolder viewHolder, Messages model, int position) {
                viewHolder.setName(model.text, model.locked, getContext());
                viewHolder.setDB(model.signalLevel);
                viewHolder.setTime(model.submittedOn);

                viewHolder.setFrequency(model.frequency);
                viewHolder.setChannel(model.channel);
                viewHolder.setCount(model.count);
                viewHolder.setLocaleTime(Math.abs(model.submittedOn), model.localTimeZone);
            }
        };

        // Whenever rows are inserted, the list scrolls smoothly back to position 0, the first row.
        mRecyclerViewAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mManager.smoothScrollToPosition(mMessages, null, 0);
            }
        });

        mMessages.setAdapter(mRecyclerViewAdapter);
    }
}

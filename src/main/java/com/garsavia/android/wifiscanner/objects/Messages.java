/*
 * Holds one entry under "messages". Its public fields are filled from database keys with the same
 * names, and @IgnoreExtraProperties makes keys without a matching field get skipped instead of
 * failing the read. Fields missing from a record keep their defaults: null for objects, false for
 * locked and 0 for count.
 */
package com.garsavia.android.wifiscanner.objects;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Messages {

    public String text;
    public String signalLevel;
    public String frequency;
    public String channel;

    public String field_n1;
    public String field_n2;
    public boolean locked = false;
    public int count = 0;

    /**
     * The list reads this as seconds since the epoch and drops its sign before showing it.
     */
    public Long submittedOn;

    public String localTimeZone;

    public Messages() {
        // Default constructor required for calls to DataSnapshot.getValue(Messages.class)
    }

    public Messages(String text, String signalLevel, String frequency, String channel, boolean locked, int count, Long submittedOn, String localTimeZone, String field_n1, String field_n2) {
        this.text = text;
        this.signalLevel = signalLevel;
        this.frequency = frequency;
        this.channel = channel;
        this.locked = locked;
        this.count = count;
        this.submittedOn = submittedOn;
        this.localTimeZone = localTimeZone;
        this.field_n1 = field_n1;
        this.field_n2 = field_n2;
    }
}

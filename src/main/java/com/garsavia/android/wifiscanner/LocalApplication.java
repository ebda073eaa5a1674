/*
 * Holds app-wide state that outlives any one screen: the time and BSSID of the last network
 * uploaded to the cloud, which HomeFragment reads and updates to throttle uploads. On startup it
 * also initialises the Once library on API 11 and above.
 */
package com.garsavia.android.wifiscanner;

import android.os.Build;

import com.halcien.labs.thecorelibrary.AnalyticsApplication;

import jonathanfinerty.once.Once;

import org.joda.time.DateTime;

public class LocalApplication extends AnalyticsApplication {

    /**
     * Stays null until the first upload, and HomeFragment treats null as no previous upload.
     */
    private DateTime lastUpdated = null;
    private String bssid = null;

    public DateTime getLastUpdated() {
        return this.lastUpdated;
    }

    public void setLastUpdated(DateTime value) {
        this.lastUpdated = value;
    }

    public String getLastBSSID() {
        return this.bssid;
    }

    public void setLastBSSID(String value) {
        this.bssid = value;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Once.initialise(this);
        }
    }
}

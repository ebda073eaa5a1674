/*
 * Holds one Wi-Fi scan result, with empty-string or zero defaults for each field.
 */
package com.garsavia.android.wifiscanner.objects;

public class WiFiScan implements Comparable<WiFiScan> {
    public String ssid = "";
    public String bssid = "";
    public int frequency = 0;
    public int level = 0;
    public String capabilities = "";
    public String summary = "";
    public int resourceID = 0;
    public String securityType = "";
    public int channel = 0;

    @Override
    public int compareTo(WiFiScan wifiscan) {
        // Sorts by level, highest first: -40 comes before -70, because -70 - (-40) is negative.
        return wifiscan.level - level;
    }

}

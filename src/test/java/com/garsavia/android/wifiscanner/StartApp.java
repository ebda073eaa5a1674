/*
 * Runs MainActivity once under Robolectric and prints what it shows instead of asserting anything.
 * It prints the launch toast, then each hotspot card after one scan broadcast, then the toast that
 * scan produced, and finally each row of the Messages screen. The main looper is idled after every
 * step that posts work, so receivers, fragment transactions and layouts have finished before any
 * view is read.
 */
package com.garsavia.android.wifiscanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric: launches the app as a user granting the location
 * permission, feeds the Wi-Fi stand-in the access points of a scan file (-Dscan=FILE; one a line:
 * SSID,BSSID,capabilities,level dBm,frequency MHz) and prints what the screens show.
 * Run it with: mvn -q test -Dtest=StartApp -Dscan=stubs/sample_scan.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, because without the permission the launch shows no
        // searching toast and starts no scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device's media player plays the app's notification sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printToasts();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Without -Dscan, the path stubs/sample_scan.txt is read relative to the working
        // directory.
        shadowOf(wifi).setScanResults(readScan(System.getProperty("scan", "stubs/sample_scan.txt")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Delivers the broadcast to the app's receivers, which run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Hotspots");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.theListView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = row(list, i);
            // The colour is the ARGB int in hex, so an opaque colour prints eight digits starting
            // with ff.
            System.out.println("card " + (i + 1) + " colour #" + Integer.toHexString(
                    ((CardView) card).getCardBackgroundColor().getDefaultColor()) + ", signal arc "
                    + ((ArcProgress) card.findViewById(R.id.arc_progress)).getProgress() + "%");
            printTexts(card, "  ");
        }
        // Shows the toast the scan produced, if there was one.
        printToasts();

        shadowOf(activity).clickMenuItem(R.id.action_messages);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Messages");
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.messagesList);
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++) {
            View message = row(messages, i);
            TextView name = (TextView) message.findViewById(R.id.name_text);
            System.out.println("row " + (i + 1) + " name colour #" + Integer.toHexString(name.getCurrentTextColor()));
            printTexts(message, "  ");
        }
    }

    private static List<ScanResult> readScan(String file) throws Exception {
        List<ScanResult> results = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a line with fewer than five fields
            // throws ArrayIndexOutOfBoundsException, and an empty or non-numeric level or
            // frequency throws NumberFormatException. Fields are trimmed and cannot contain
            // commas. Example line: "Home,00:00:00:00:00:02,[WPA2-PSK-CCMP][ESS],-40,5180".
            String[] field = line.split(",", -1);
            ScanResult result = new ScanResult();
            result.setWifiSsid(WifiSsid.fromBytes(field[0].trim().getBytes(StandardCharsets.UTF_8)));
            result.BSSID = field[1].trim();
            result.capabilities = field[2].trim();
            result.level = Integer.parseInt(field[3].trim());
            result.frequency = Integer.parseInt(field[4].trim());
            results.add(result);
        }
        return results;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling makes the RecyclerView lay out and bind that position, so the
        // holder lookup does not return null for a row that was off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void printTexts(View view, String indent) {
        // Walks the view tree depth-first and prints the text of every TextView, including buttons
        // and other subclasses, all at the same indent.
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void printToasts() {
        if (ShadowToast.shownToastCount() > 0) {
            // Only the latest toast is printed, and the reset makes the next call see only toasts
            // shown after this one.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }
}

/*
 * Robolectric tests of the Wi-Fi scanner as a user sees it. The tests launch MainActivity, give
 * the shadowed WifiManager scan results and broadcast SCAN_RESULTS_AVAILABLE_ACTION. They then
 * check the hotspot cards, the details dialog, toasts, the notification sound, the settings, and
 * the records written to and listed from the Firebase "messages" node. Each test starts with an
 * emptied messages node. The helpers idle the main looper after every action, so broadcasts,
 * fragment transactions, database callbacks and layouts have completed before assertions read any
 * view.
 */
package com.garsavia.android.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsavia.android.wifiscanner.objects.Messages;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WiFiScannerAppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The node that the app's cloud records go to and that the Messages screen lists; the tests
     * read and write it directly.
     */
    private final DatabaseReference messages = FirebaseDatabase.getInstance().getReference().child("messages");
    /**
     * Shadows of every MediaPlayer created during a test, in creation order, used to check the
     * notification sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Clearing the node keeps records from an earlier test out of records() and out of the
        // Messages list.
        messages.setValue(null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A 60-second duration keeps a started player in STARTED for the rest of a test, so its
        // state can be asserted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private MainActivity start(boolean granted) {
        if (granted) {
            // Must happen before the activity is built; refusedPermissionStartsNoScan depends on
            // leaving it out.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult ap(String ssid, String bssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        // The SSID bytes use the platform default charset; the ASCII names used here give the same
        // bytes in any charset.
        result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes()));
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    private void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        // The broadcast makes the app read the results that were set just before it.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<Messages> records() {
        final List<Messages> records = new ArrayList<>();
        ChildEventListener collect = new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                records.add(snapshot.getValue(Messages.class));
            }
            public void onChildChanged(DataSnapshot snapshot, String previous) {}
            public void onChildRemoved(DataSnapshot snapshot) {}
            public void onChildMoved(DataSnapshot snapshot, String previous) {}
        };
        // A newly added child listener is first sent onChildAdded for each existing child, so
        // after idling, records holds the node's current contents. The listener is then removed so
        // each records() call starts afresh.
        messages.addChildEventListener(collect);
        idle();
        messages.removeEventListener(collect);
        return records;
    }

    @Test
    public void startShowsTheListWithAdAndMenusToMessagesAndSettings() {
        MainActivity activity = start(true);
        assertTrue(activity.getApplication() instanceof LocalApplication);
        assertNotNull(activity.findViewById(R.id.theListView));
        // isLoading shows that the screen's banner has been sent an ad request.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_messages);
        idle();
        assertNotNull(activity.findViewById(R.id.messagesList));
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());

        // Back pops the Messages transaction that MainActivity put on the back stack.
        activity.onBackPressed();
        idle();
        assertNotNull(activity.findViewById(R.id.theListView));
    }

    @Test
    public void scanListsStrongestFirstThenToastsAndPlaysTheSound() {
        MainActivity activity = start(true);
        assertEquals("Searching for hotspots...", ShadowToast.getTextOfLatestToast());

        // Given out of signal order, and with a 3000 MHz frequency that maps to no channel.
        scan(ap("Cafe", "00:00:00:00:00:01", "[ESS]", -70, 2412),
                ap("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180),
                ap("Odd", "00:00:00:00:00:03", "[WEP]", -90, 3000));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.theListView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the strongest network (-40 dBm beats -70 and -90), which shows that sorting by
        // signal is on by default.
        View home = row(list, 0);
        assertEquals("Home", text(home, R.id.ssid));
        assertEquals("BSSID is 00:00:00:00:00:02", text(home, R.id.bssid));
        assertEquals("Frequency is 5180 MHz", text(home, R.id.frequency));
        assertEquals("Signal level (strength) is -40 dBm", text(home, R.id.level));
        assertEquals("Channel 36", text(home, R.id.channel));
        assertEquals("[WPA2-PSK-CCMP][ESS]", text(home, R.id.capabilities));
        // -40 dBm gets red_dark, while -70 dBm on the next card gets green_dark.
        assertEquals(app.getResources().getColor(R.color.red_dark),
                ((CardView) home).getCardBackgroundColor().getDefaultColor());
        View cafe = row(list, 1);
        assertEquals("Cafe", text(cafe, R.id.ssid));
        assertEquals("Channel 1", text(cafe, R.id.channel));
        assertEquals(app.getResources().getColor(R.color.green_dark),
                ((CardView) cafe).getCardBackgroundColor().getDefaultColor());
        // 3000 MHz has no channel and is shown as -1, while 5180 and 2412 MHz gave 36 and 1.
        assertEquals("Channel -1", text(row(list, 2), R.id.channel));

        assertEquals(app.getString(R.string.toast_wifi_updated), ShadowToast.getTextOfLatestToast());
        // The newest player is playing this scan's sound, and the one created before it has
        // reached END.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
    }

    @Test
    public void refusedPermissionStartsNoScan() {
        start(false);
        // Without the permission, not even the launch toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsTurnSortingAndSoundOffAndScansStillArriveAfterTheVisit() {
        MainActivity activity = start(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The main activity is paused and stopped, as when the settings screen covers it, and is
        // restarted afterwards; its scan updates must still arrive after that visit.
        controller.pause().stop();
        ((CheckBoxPreference) settings.findPreference("preferences_signal_strength")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("preferences_sound_enabled")).setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preferences_signal_strength", true));
        controller.restart().resume();
        int playersBefore = players.size();

        scan(ap("Weak", "00:00:00:00:00:01", "[ESS]", -80, 2412),
                ap("Strong", "00:00:00:00:00:02", "[ESS]", -40, 2412));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.theListView);
        // With sorting off, rows keep scan order, so the weak network comes before the strong one.
        assertEquals("Weak", text(row(list, 0), R.id.ssid));
        assertEquals("Strong", text(row(list, 1), R.id.ssid));
        // With sound off, no new player is created.
        assertEquals(playersBefore, players.size());
    }

    @Test
    public void tappingACardOpensDetailsWhoseButtonsCopyAndOpenSettingsOrShare() {
        MainActivity activity = start(true);
        scan(ap("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.theListView);

        AlertDialog dialog = tap(list);
        assertEquals("Home", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("SSID: \"Home\", BSSID: 00:00:00:00:00:02,"));
        // The positive button copies the SSID, closes the dialog and opens the system Wi-Fi
        // settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Home", clipboard.getText().toString());
        assertEquals("Name copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        AlertDialog again = tap(list);
        // Each tap builds a new dialog.
        assertTrue(again != dialog && again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("WiFi Scanner : Home", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Home info.\n\n"));
        // The share text ends with the same store link that BaseFragment.AppURL builds.
        assertTrue(text, text.endsWith("\n\nPowered by https://play.google.com/store/apps/details?id="
                + app.getPackageName()));
    }

    /**
     * Taps the first card the way a user would and returns the dialog that the tap opened.
     */
    private static AlertDialog tap(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
        View card = row(list, 0);
        // 5 px inside the card's top-left corner, so findChildViewUnder finds that card.
        float x = card.getLeft() + 5, y = card.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN, then UP 50 ms later at the same point, counts as a single tap for the
        // GestureDetector in RecyclerItemClickListener.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scanSendsTheFirstNamedNewNetworkOncePerTwoMinutes() {
        MainActivity activity = start(true);
        LocalApplication local = (LocalApplication) activity.getApplication();
        // The strongest network has an empty SSID and is skipped, so Home, the first named
        // network, is the only record sent.
        scan(ap("", "00:00:00:00:00:09", "[ESS]", -30, 2412),
                ap("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180),
                ap("Cafe", "00:00:00:00:00:01", "[ESS]", -70, 2412));
        List<Messages> sent = records();
        assertEquals(1, sent.size());
        Messages record = sent.get(0);
        assertEquals("Home", record.text);
        assertEquals("Signal level (strength) is -40 dBm", record.signalLevel);
        assertEquals("Frequency is 5180 MHz", record.frequency);
        assertEquals("Channel 36", record.channel);
        assertTrue(record.locked);
        // count is the number of networks in the scan, 3 here, including the unnamed one.
        assertEquals(3, record.count);
        // submittedOn holds the negated Unix time in seconds, checked to within two seconds.
        assertTrue(Math.abs(record.submittedOn + System.currentTimeMillis() / 1000) <= 2);
        assertEquals("00:00:00:00:00:02", local.getLastBSSID());

        // Within two minutes of the last send, nothing is sent, even for a BSSID other than the
        // last one sent.
        scan(ap("Cafe", "00:00:00:00:00:01", "[ESS]", -70, 2412));
        assertEquals(1, records().size());

        // Backdating the last send by three minutes reopens the window.
        local.setLastUpdated(new DateTime().minusMinutes(3));
        scan(ap("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180),
                ap("Cafe", "00:00:00:00:00:01", "[ESS]", -70, 2412));
        sent = records();
        assertEquals(2, sent.size());
        assertEquals("Cafe", sent.get(1).text);
        assertFalse(sent.get(1).locked);

        // With sending to the cloud turned off, an open window still sends nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_send_to_cloud", false).commit();
        local.setLastUpdated(new DateTime().minusMinutes(3));
        scan(ap("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180));
        assertEquals(2, records().size());
    }

    @Test
    public void messagesListRecordsNewestFirstFollowsNewOnesAndStopsOnStop() {
        // Stored before launch, so it must arrive through the screen's initial load; its
        // submittedOn stands for an earlier time than the records pushed below.
        messages.push().setValue(new Messages("Old", "Signal level (strength) is -60 dBm", "Frequency is 2412 MHz",
                "Channel 1", false, 4, -1500000000L, "Europe/Paris", "", ""));
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_messages);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messagesList);
        assertEquals(1, list.getAdapter().getItemCount());
        View old = row(list, 0);
        assertEquals("Old", text(old, R.id.name_text));
        // An unlocked record's name is shown in green_dark and a locked one's in red_dark.
        assertEquals(app.getResources().getColor(R.color.green_dark),
                ((TextView) old.findViewById(R.id.name_text)).getCurrentTextColor());
        assertEquals("Signal level (strength) is -60 dBm", text(old, R.id.db_text));
        assertFalse(text(old, R.id.time_text).isEmpty());
        assertEquals("Frequency is 2412 MHz", text(old, R.id.frequency_text));
        assertEquals("Channel 1", text(old, R.id.channel_text));
        assertEquals("4 hotspots found", text(old, R.id.count_text));
        // The time is shown in the record's own time zone, and the zone is named after it.
        assertEquals("at 04:40 in Europe/Paris zone", text(old, R.id.time_zone));

        messages.push().setValue(new Messages("New", "", "", "", true, 1, -System.currentTimeMillis() / 1000, "UTC", "", ""));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // A record added while the screen is open goes to row 0, and the list stays scrolled to
        // the top.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View newest = row(list, 0);
        assertEquals("New", text(newest, R.id.name_text));
        assertEquals(app.getResources().getColor(R.color.red_dark),
                ((TextView) newest.findViewById(R.id.name_text)).getCurrentTextColor());
        assertEquals("Old", text(row(list, 1), R.id.name_text));

        // After onStop the list stops following the node, so the record pushed next is not added.
        controller.pause().stop();
        messages.push().setValue(new Messages("Later", "", "", "", false, 1, -1600000000L, "UTC", "", ""));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void messagesListKeepsTheNewest200Records() {
        for (int i = 1; i <= 200; i++) {
            // Record i gets -1500000000 - i, so Record 200 has the lowest value and comes first,
            // and Record 1 comes last at row 199; only Record 1 has an empty time zone.
            messages.push().setValue(new Messages("Record " + i, "", "", "", false, 1, -1500000000L - i, i == 1 ? "" : "UTC", "", ""));
        }
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_messages);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messagesList);
        assertEquals(200, list.getAdapter().getItemCount());
        row(list, 100);
        assertEquals("Record 1", text(row(list, 199), R.id.name_text));
        // An empty time zone leaves the time_zone text empty.
        assertEquals("", text(row(list, 199), R.id.time_zone));

        // -1600000000 is below every stored value, so Newest takes row 0; with the list capped at
        // 200, Record 1 drops off and Record 2 becomes the last row.
        messages.push().setValue(new Messages("Newest", "", "", "", false, 1, -1600000000L, "UTC", "", ""));
        idle();
        assertEquals(200, list.getAdapter().getItemCount());
        assertEquals("Newest", text(row(list, 0), R.id.name_text));
        assertEquals("Record 2", text(row(list, 199), R.id.name_text));
    }
}

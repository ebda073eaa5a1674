/*
 * Shows nearby Wi-Fi networks and can upload one of them to a Firebase "messages" node.
 * onCreateView builds the list and adapter, asks for coarse location, and starts a scan once that
 * is granted. A receiver, registered in onResume and unregistered in onPause, picks up the
 * scan-results broadcast, stores the results in wifiList and calls the handler synchronously,
 * which runs performActionsWithResult. That method turns each ScanResult into a WiFiScan with a
 * security label and channel, optionally sorts the list, refreshes the adapter, and uploads at
 * most one network under a two-minute and last-BSSID throttle kept in LocalApplication. Tapping a
 * row opens a dialog that either copies the SSID and opens Wi-Fi settings or shares the network
 * summary.
 */
package com.garsavia.android.wifiscanner.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.halcien.labs.thecorelibrary.BaseFragment;
import com.halcien.labs.thecorelibrary.recyclerview.RecyclerItemClickListener;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.garsavia.android.wifiscanner.LocalApplication;
import com.garsavia.android.wifiscanner.R;
import com.garsavia.android.wifiscanner.adapters.ListViewAdapter;
import com.garsavia.android.wifiscanner.objects.Messages;
import com.garsavia.android.wifiscanner.objects.WiFiScan;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

import rx.functions.Action1;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends BaseFragment  {

    /**
     * This is created at the end of onCreateView, and onResume relies on it already existing when
     * it registers the receiver.
     */
    private IntentFilter mFilter;

    WifiManager mainWifi;
    WifiReceiver receiverWifi;
    /**
     * Set by WifiReceiver on each broadcast and read by performActionsWithResult.
     */
    List<ScanResult> wifiList;

    protected RecyclerView recyclerView;
    /**
     * This is the same instance handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    protected ArrayList<WiFiScan> m_dataArray = null;

    protected ListViewAdapter m_adapter = null;

    /**
     * Labels matched as substrings of ScanResult.capabilities, with OPEN as the fallback when none
     * of the others match.
     */
    public final static String OPEN = "Open";
    public final static String WEP = "WEP";
    public final static String PSK = "WPA";
    public final static String EAP = "EAP";
    /**
     * Starts empty; each time a sound plays, this player is released and replaced by a new one.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private CoordinatorLayout coordinatorLayout = null;

    /**
     * Holds the fragment only weakly, so keeping the handler alive does not keep a destroyed
     * fragment alive.
     */
    private WiFiScannerHandler mWiFiScannerHandler = new WiFiScannerHandler(this);

    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;

    private static String DB_ROOT_NODE_NAME = "messages";
    final DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Both references are resolved when the fragment is constructed, and all uploads go to
     * children of the "messages" node.
     */
    final DatabaseReference conditionRef = mRootRef.child(DB_ROOT_NODE_NAME);


    /**
     * Uses the same mapping as ListViewAdapter.calculateSignalLevel. For example, -80 dBm with 100
     * levels gives 20 × 99 / 45 = 44.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {

        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {

            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);

            if(inputRange != 0)
                return (int)((rssi - MIN_RSSI) * outputRange / inputRange);
        }

        return 0;

    }

    static class WiFiScannerHandler extends Handler {
        private final WeakReference<HomeFragment> mTarget;

        WiFiScannerHandler(HomeFragment fragment) {
            mTarget = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Returns null once the fragment has been collected, and in that case the message is
            // dropped.
            HomeFragment target = mTarget.get();

            if (target != null) {
                // The message contents are ignored, so any message triggers a full rebuild from
                // wifiList.
                target.performActionsWithResult();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.theListView);
        recyclerView.setHasFixedSize(true);

        m_dataArray = new ArrayList<WiFiScan>();
        // The adapter gets m_dataArray itself, and the click listener below indexes that same
        // list, so a row position always matches its entry.
        m_adapter = new ListViewAdapter(getActivity(), m_dataArray);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(m_adapter);

        mainWifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // The receiver is built here but only registered in onResume, so no broadcasts arrive
        // before the fragment resumes.
        receiverWifi = new WifiReceiver(mWiFiScannerHandler);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // The position comes straight from the touch listener and is used to index
                        // the list the adapter is showing.
                        final WiFiScan wifi = m_dataArray.get(position);

                        new LovelyStandardDialog(getContext())
                                .setTopColorRes(R.color.colorPrimaryDark)
                                .setTitle(wifi.ssid)
                                .setMessage(wifi.summary)
                                .setPositiveButton("WiFi Settings", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //Copy name to clipboard
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(wifi.ssid);

                                        makeToast(getActivity(), "Name copied to clipboard");

                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                                    }
                                })
                                .setNegativeButton("Share", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShareMessages(wifi);
                                    }
                                })
                                .show();
                    }

                })
        );

        // We will get scan results
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            mainWifi.startScan();
                            Toast.makeText(getActivity(),"Searching for hotspots...", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        mAdview = (AdView) view.findViewById(R.id.adView);

        verifyAdRequest();

        mFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        return view;
    }

    @Override
    public void onResume() {
        // Registered on every resume and matched by the unregister in onPause.
        getActivity().registerReceiver(receiverWifi, mFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverWifi != null) {
            // This runs on each pause, so by the time onDestroy runs the receiver is normally
            // already unregistered.
            getActivity().unregisterReceiver(receiverWifi);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Because onPause has normally unregistered already, unregisterReceiver here throws
        // IllegalArgumentException for an unknown receiver, and the empty catch absorbs it.
        try {
            if (receiverWifi != null) {
                getActivity().unregisterReceiver(receiverWifi);
                receiverWifi = null;
            }
        }
        catch (Exception e)
        {

        }
    }

    class WifiReceiver extends BroadcastReceiver {

        private Handler mHandler;
        WifiReceiver(Handler handler){
            mHandler = handler;
        }

        @Override
        public void onReceive(Context c, Intent intent) {
           m_dataArray.clear();
                wifiList = mainWifi.getScanResults();
                Message msg = new Message();
                // handleMessage is called directly instead of being posted, so the rebuild runs
                // synchronously inside onReceive on the thread delivering the broadcast.
                mHandler.handleMessage(msg);
        }
    }

    private void performActionsWithResult()
    {
        // onReceive has already emptied the list, so this call shows it empty; when the scan
        // returns nothing, this is the only refresh the adapter gets.
        m_adapter.notifyDataSetChanged();
        m_dataArray.clear();

        for (int i = 0; i < wifiList.size(); i++) {
            WiFiScan wifi = new WiFiScan();

            ScanResult sr = wifiList.get(i);
            wifi.ssid = sr.SSID;
            wifi.bssid = sr.BSSID;
            wifi.frequency =  sr.frequency;
            wifi.level =  sr.level;
            wifi.capabilities = sr.capabilities;
            // The full ScanResult text becomes the dialog message and the body of the share text.
            wifi.summary = sr.toString();

            String securityType = getScanResultSecurity(sr);

            wifi.securityType = securityType;

            // Every secured type gets the same icon and a " (locked)" suffix, for example "WPA"
            // becomes "WPA (locked)", so only unsecured networks still equal OPEN afterwards.
            if (securityType.equalsIgnoreCase(PSK)) {
                wifi.resourceID = R.drawable.wep;
                wifi.securityType += " (locked)";
            } else if (securityType.equalsIgnoreCase(WEP)) {
                wifi.resourceID = R.drawable.wep;
                wifi.securityType += " (locked)";
            } else if (securityType.equalsIgnoreCase(EAP)) {
                wifi.resourceID = R.drawable.wep;
                wifi.securityType += " (locked)";
            } else if (securityType.equalsIgnoreCase(OPEN)) {
                wifi.resourceID = R.drawable.open;
            }

            wifi.channel = convertFrequencyToChannel(wifi.frequency);

            m_dataArray.add(wifi);
        }

        if (m_dataArray.size() > 0)
        {
            //Signal strength preference
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preferences_signal_strength", true)) {
                // Sorts by WiFiScan's own natural ordering. When the preference has never been set
                // it defaults to true, so sorting is on.
                Collections.sort(m_dataArray);
            }

            m_adapter.notifyDataSetChanged();

            // Send to cloud preference
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preferences_send_to_cloud", true)) {

                // For each network in list order, the time check passes if nothing was uploaded
                // before or the last upload was at least 120000 ms (two minutes) ago. The BSSID
                // check passes if there is no stored BSSID, this BSSID is null, or it differs from
                // the stored one. The first network that passes both and has a non-empty SSID is
                // uploaded, and the loop stops.
                Iterator<WiFiScan> itr = m_dataArray.iterator();

                while(itr.hasNext()) {
                    WiFiScan wifi = itr.next();
                    boolean bMatchTime = false;
                    boolean bMatchBSSID = false;

                    LocalApplication mApp = (LocalApplication) getActivity().getApplicationContext();

                    if (mApp.getLastUpdated() != null) {
                        DateTime lastUpdated = mApp.getLastUpdated();
                        DateTime now = new DateTime();
                        long deltaMillis = (now.getMillis() - lastUpdated.getMillis());

                        // The time check gives the same answer for every network in one pass. For
                        // example, an upload 90 s ago gives 90000 < 120000, so nothing is sent
                        // this time.
                        if (deltaMillis >= 120000) {
                            bMatchTime = true;
                        }
                    }
                    else
                    {
                        bMatchTime = true;
                    }

                    if (mApp.getLastBSSID() != null) {

                        if (wifi.bssid != null) {
                            if (TextUtils.equals(mApp.getLastBSSID(), wifi.bssid) == false) {
                                bMatchBSSID = true;
                            }
                        }
                        else
                        {
                            bMatchBSSID = true;
                        }
                    }
                    else
                    {
                        bMatchBSSID = true;
                    }

                    if (bMatchTime) {
                        if (bMatchBSSID) {
                            if (TextUtils.isEmpty(wifi.ssid) == false) {
                                boolean secured = true;
                                if (wifi.securityType.equalsIgnoreCase(OPEN)) {
                                    secured = false;
                                }
                                // The last argument is the list size, not the index of the
                                // uploaded network.
                                writeNewItem(wifi.ssid, "Signal level (strength) is " + wifi.level + " dBm", "Frequency is " + wifi.frequency + " MHz", "Channel " + wifi.channel, secured, m_dataArray.size());

                                mApp.setLastUpdated(new DateTime());
                                // Recorded only after a write is issued, so the next scan's
                                // throttle compares against this network.
                                mApp.setLastBSSID(wifi.bssid);

                                // only the first matching network is sent
                                break;
                            }
                        }
                    }

                }
            }
        }

        // Shown after every scan, including one that found no networks.
        Toast.makeText(getActivity(), getString(R.string.toast_wifi_updated), Toast.LENGTH_LONG).show();

        if ( PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preferences_sound_enabled", true)) {
            // A new player is created only when none is playing, and any failure while releasing,
            // creating or starting it is swallowed so the list update is unaffected.
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.notification);
                    mediaPlayer.start();
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Checks EAP, then WPA, then WEP, because the array is walked from the end, and returns the
     * first substring found; the match is case-sensitive. For example, "[WPA2-EAP-CCMP]" yields
     * EAP even though it also contains WPA, and "[ESS]" alone yields Open.
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        final String cap = scanResult.capabilities;
        final String[] securityModes = { WEP, PSK, EAP };

        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (cap.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return OPEN;
    }

    private void ShareMessages(WiFiScan wiFiScan) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);


        sendIntent.setType("text/plain");
        // The text is the SSID, the full ScanResult summary and a footer built from AppURL().
        sendIntent.putExtra(Intent.EXTRA_TEXT, wiFiScan.ssid + " info.\n\n" + wiFiScan.summary + "\n\nPowered by " + AppURL());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " : " + wiFiScan.ssid);

        startActivity(Intent.createChooser(sendIntent, "Share \"" + wiFiScan.ssid + "\" via"));

    }

    // Convert a 2.4 / 5 GHz frequency into a channel number
    private int convertFrequencyToChannel(int freq) {
        // On 2.4 GHz, 2412 maps to channel 1 and 2437 to channel 6, and 2484 is special-cased as
        // 14. On 5 GHz, 5180 gives 10 / 5 + 34 = 36 and 5825 gives 165. Any other frequency
        // returns -1, which rows then show as "Channel -1".
        if (freq >= 2412 && freq < 2484) {
            return (freq - 2412) / 5 + 1;
        } else if (freq == 2484) {
            return 14;
        } else if (freq >= 5170 && freq <= 5825) {
            return (freq - 5170) / 5 + 34;
        } else {
            return -1;
        }
    }

    private void writeNewItem(String ssid, String summary, String frequency, String channel, boolean secured, int last_position) {

        // Stored as negated seconds, so newer items have smaller values and come first in
        // ascending order.
        long time = -System.currentTimeMillis() / 1000;

        //  Push to Firebase - create a new node
        String key = conditionRef.push().getKey();

        Messages cloudItem  = new Messages(ssid, summary, frequency, channel, secured, last_position, time, TimeZone.getDefault().getID(), "", "");
        // The write is not awaited, and its success or failure is not checked here.
        conditionRef.child(key).setValue(cloudItem);
    }
}

/*
 * Binds a list of WiFiScan records to RecyclerView rows. Each row shows the network's text fields,
 * a round badge numbered and coloured by row position, a card tinted green for open networks and
 * red otherwise, and an arc whose progress is the signal strength scaled to 0–99. The adapter
 * keeps the caller's list rather than its own, so the caller changes that list and then calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.garsavia.android.wifiscanner.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.garsavia.android.wifiscanner.R;
import com.garsavia.android.wifiscanner.objects.WiFiScan;

import java.util.List;

public class  ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.MyViewHolder> {

    private Context context;
    ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Signals at or below MIN_RSSI map to level 0, and signals at or above MAX_RSSI map to the top
     * level.
     */
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;
    public final static String OPEN = "Open";


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ssid;
        public TextView bssid;
        public TextView frequency;
        public TextView level;
        public TextView channel;
        public TextView capabilities;
        public ImageView ivIndex;
        public ArcProgress arcProgress;
        public CardView cv;

        public MyViewHolder(View view) {
            super(view);
            ssid = (TextView) view.findViewById(R.id.ssid);
            bssid = (TextView) view.findViewById(R.id.bssid);
            frequency = (TextView) view.findViewById(R.id.frequency);
            level = (TextView) view.findViewById(R.id.level);
            channel = (TextView) view.findViewById(R.id.channel);
            capabilities = (TextView) view.findViewById(R.id.capabilities);
            ivIndex = (ImageView) view.findViewById(R.id.ivIndex);
            arcProgress = (ArcProgress) view.findViewById(R.id.arc_progress);
            cv = (CardView) view.findViewById(R.id.cv);

        }
    }


    /**
     * Stored as passed in, so entries the caller adds or clears appear here after
     * notifyDataSetChanged.
     */
    private List<WiFiScan> list;


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchresults_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public ListViewAdapter(Context context, List<WiFiScan> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        WiFiScan wifi = list.get(position);

        holder.ssid.setText(wifi.ssid);
        holder.bssid.setText("BSSID is " + wifi.bssid);
        holder.frequency.setText("Frequency is " + wifi.frequency + " MHz");
        holder.level.setText("Signal level (strength) is " + wifi.level + " dBm");
        holder.channel.setText("Channel " + wifi.channel);
        holder.capabilities.setText(wifi.capabilities);


        // The key is the same 1-based number drawn in the badge, so the colour follows the row
        // position rather than the network shown in it.
        int color = generator.getColor(position + 1);

        // Note Position +1 makes it different!!!
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(Integer.toString(position + 1), color);

        holder.ivIndex.setImageDrawable(drawable);
        // Red is set on every bind before the open check because holders are recycled, and a card
        // last bound to an open network would otherwise stay green.
        holder.cv.setCardBackgroundColor(context.getResources().getColor( R.color.red_dark ));

        // HomeFragment appends " (locked)" to every secured type, so only a plain "Open" value
        // matches here.
        if (wifi.securityType.equalsIgnoreCase(OPEN)) {
            holder.cv.setCardBackgroundColor(context.getResources().getColor( R.color.green_dark ));
        }

        // With 100 levels the arc runs from 0 to 99 and never reaches 100.
        holder.arcProgress.setProgress( calculateSignalLevel(wifi.level, 100));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Calculates the level of the signal. This should be used any time a signal
     * is being shown.
     * 
     * @param rssi      The power of the signal measured in RSSI.
     * @param numLevels The number of levels to consider in the calculated
     *      level.
     * @return A level of the signal, given in the range of 0 to numLevels-1
     *      (both inclusive).
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {

        // Linear scaling between the two bounds. For example, rssi -70 with 100 levels gives (−70
        // + 100) × 99 / 45 = 66, and the int cast truncates any fraction.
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
}

/*
 * Stand-in for Google Mobile Ads' AdView: an empty banner area that takes an ad request. There is
 * no ad network here, so a request stays loading and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    /**
     * Stays true forever once requested, as no ad ever loads.
     */
    public boolean isLoading() {
        return request != null;
    }
}

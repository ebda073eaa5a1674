package com.halcien.labs.thecorelibrary;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Fragment base: the ad banner each screen assigns, a toast helper and the app's store link.
 */
public class BaseFragment extends Fragment {

    protected AdView mAdview;

    /**
     * Loads an ad request into the banner, once the screen has assigned one.
     */
    protected void verifyAdRequest() {
        // Screens without a banner leave mAdview null, and for them this does nothing.
        if (mAdview != null) {
            mAdview.loadAd(new AdRequest.Builder().build());
        }
    }

    protected void makeToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The app's store link, e.g. https://play.google.com/store/apps/details?id=com.example.
     */
    protected String AppURL() {
        // Needs the fragment attached, because getActivity() is null before onAttach and after
        // onDetach.
        return "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
    }
}

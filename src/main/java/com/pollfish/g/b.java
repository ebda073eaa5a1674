package com.pollfish.g;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the survey is shown in and that c drives.
 */
public class b extends WebView {

	public b(Context context) {
		super(context);
	}
}

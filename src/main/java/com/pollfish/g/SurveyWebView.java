package com.pollfish.g;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the survey is shown in and that SurveyWebChromeClient drives.
 */
public class SurveyWebView extends WebView {

	public SurveyWebView(Context context) {
		// Only this constructor exists. Inflating from XML needs a (Context, AttributeSet) one.
		super(context);
	}
}

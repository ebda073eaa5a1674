package com.halcien.labs.thecorelibrary;

import android.app.Application;

/**
 * The application base class that the app's own Application extends.
 */
public class AnalyticsApplication extends Application {
}

/*
 * Static, stateless reads of device and app details. Each value is taken on demand from the given
 * Activity's system services, resources or package manager, or from Build, Locale, TimeZone and
 * the runtime. Most methods return strings and use fixed words such as "none", "unknown" or
 * "disconnected" when a value is absent; getTargeting groups country, language and OS release as
 * JSON. The telephony and connectivity lookups go through two private helpers, so callers need to
 * pass only the Activity.
 */
package com.pollfish.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's details from the Android API, each as DeviceInfo stores it.
 */
public class DeviceInfoProvider {

	public static String getDeviceId(Activity activity) {
		// The ANDROID_ID secure setting, a 64-bit value given as a hex string.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getHardware() {
		return Build.HARDWARE;
	}

	public static String getCarrier(Activity activity) {
		return telephony(activity).getNetworkOperatorName();
	}

	public static String getLocale(Activity activity) {
		// Taken from the activity's resource configuration, so it can differ from getCountry() and
		// getLanguage(), which read the JVM's default Locale.
		return activity.getResources().getConfiguration().locale.toString();
	}

	public static int getOrientation(Activity activity) {
		// One of the Configuration.ORIENTATION_ constants, such as ORIENTATION_PORTRAIT.
		return activity.getResources().getConfiguration().orientation;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The active network's type name, e.g. "WIFI", or "none". */
	public static String getNetworkType(Activity activity) {
		NetworkInfo info = activeNetwork(activity);
		return info != null ? info.getTypeName() : "none";
	}

	/** The battery charge in percent, or "unknown" before the system has reported it. */
	public static String getBatteryLevel(Activity activity) {
		// A null receiver registers nothing; the call only returns the last sticky
		// ACTION_BATTERY_CHANGED broadcast.
		Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return "unknown";
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Scaled to percent with integer division: a level of 45 on a scale of 50 gives 4500 / 50
		// = 90.
		return String.valueOf(level * 100 / scale);
	}

	public static String getConnectionState(Activity activity) {
		NetworkInfo info = activeNetwork(activity);
		return info != null && info.isConnected() ? "connected" : "disconnected";
	}

	/** The external storage state, e.g. "mounted". */
	public static String getStorage(Activity activity) {
		return Environment.getExternalStorageState();
	}

	/** The processor's instruction sets and core count, e.g. "arm64-v8a,armeabi-v7a/8". */
	public static String getCpuInfo(Activity activity) {
		return TextUtils.join(",", Build.SUPPORTED_ABIS) + "/" + Runtime.getRuntime().availableProcessors();
	}

	/** Free and total bytes of the app's storage, as "free/total". */
	public static String getDiskInfo(Activity activity) {
		File files = activity.getFilesDir();
		// Both figures are in bytes and cover the whole filesystem that holds the app's files
		// directory.
		return files.getFreeSpace() + "/" + files.getTotalSpace();
	}

	/** The mobile network's operator code (MCC and MNC). */
	public static String getNetworkInfo(Activity activity) {
		return telephony(activity).getNetworkOperator();
	}

	public static String getAppVersion(Activity activity) {
		try {
			// The versionName of this app's own package, or null when the package lookup throws.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getUserAgent(Activity activity) {
		// The default user agent string of the system WebView.
		return WebSettings.getDefaultUserAgent(activity);
	}

	/** What surveys are matched on: country, language and Android version. */
	public static JSONObject getTargeting(Activity activity) {
		JSONObject targeting = new JSONObject();
		try {
			targeting.put("country", getCountry());
			targeting.put("language", getLanguage());
			targeting.put("os_version", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			// keys and values are never null
		}
		return targeting;
	}

	/** The last known position as "latitude,longitude", or null when there is none to read. */
	public static String getLocation(Activity activity) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only the network provider's cached fix is read; no new fix is requested. A
			// SecurityException, thrown when the location permission is missing, yields null.
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location != null ? location.getLatitude() + "," + location.getLongitude() : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The types of the accounts on the device, comma separated. */
	public static String getAccountInfo(Activity activity) {
		List<String> types = new ArrayList<>();
		// Only account types are collected, not account names; with no accounts the result is an
		// empty string.
		for (Account account : AccountManager.get(activity).getAccounts()) {
			types.add(account.type);
		}
		return TextUtils.join(",", types);
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		// Fills the Point with the default display's width and height in pixels.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static String getSdkName() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static boolean isCameraAvailable(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	private static TelephonyManager telephony(Activity activity) {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static NetworkInfo activeNetwork(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; both callers turn that into "none" or "disconnected".
		return manager.getActiveNetworkInfo();
	}
}

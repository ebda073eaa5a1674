package com.pollfish.data;

import android.app.Activity;
import android.graphics.Point;

import com.pollfish.constants.Position;
import com.pollfish.device.DeviceInfoProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A snapshot of device data read once from the activity at construction. Survey, session and SIM
 * fields stay null until their setters are called.
 */
public class DeviceInfo {

	/* Api key */
	private String apiKey;
	
	/* Device id */
	private String deviceId;
	
	/* Platform code */
	private String platformCode;
	
	/* Hardware type */
	private String hardware;
	
	/* Device carrier */
	private String carrier;
	
	/* Device locale */
	private String locale;
	
	/* Plugin name */
	private String plugin;
	
	/* OS orientation */
	private int orientation;
	
	/* Device country */
	private String country;
	
	/* Device user agent */
	private String userAgent;
	
	/* Device timezone */
	private String timezone;
	
	/* Default language */
	private String language;
	
	/* Network type */
	private String networkType;
	
	/* Battery level */
	private String batteryLevel;
	
	/* Connection state */
	private String connectionState;
	
	/* Storage state */
	private String storage;
	
	/* Cpu info*/
	private String cpuInfo;
	
	private String uuid = null;
	
	/* Disk info */
	private String diskInfo;
	
	/* Network info */
	private String networkInfo;
	
	/* Surveys */
	private JSONArray surveys;
	
	/* Sdk name */
	private String sdkName;
	
	/* Hardware brand */
	private String brand;
	
	/* Hardware model */
	private String deviceModel;
	
	/* Session count of the user */
	private String sessionCount;
	
	/* Devise resolution */
	private Point screenSize;
	
	/* Questions */
	private JSONArray questions = null;
	
	/* Rules */
	private JSONArray rules = null;
	
	/* Targeting preferences */
	private JSONObject targeting;
	
	/* Debugging mode */
	private boolean debug = false;
	
	/* Current location for targeting */
	private String location;
	
	/* Current account info */
	private String accountInfo;
	
	/* Current session token for survey info */
	private String token;
	
	/* Session cache check */
	private Boolean flag;
	
	/* Result object for requesting survey */
	private JSONObject config;
	
	/* Logging events */
	private JSONArray pendingEvents;
	
	/* Pollfish app version */
	private String appVersion;
	
	/* Network info */
	private String networkName;
	
	/* In test mode */
	private boolean testMode;
	
	/* In forceShow mode */
	private boolean forceShow;
	
	/* Position */
	private Position position;
	
	/* Sim device country */
	private String simCountry;
	
	/* Mobile operator */
	private String simOperator;
	
	/* Sim serial number */
	private String simSerial;
	
	/* Camera availability */
	private boolean cameraAvailable;
	
	/* Session limit */
	private int sessionLimit;
	
	/* Synchronization object */
	private Object surveysLock = new Object(); 
	
	/**
	 * Create a new device info for a specific api key
	 * @param rootActivity
	 * @param apiKey
	 */
	public DeviceInfo(Activity rootActivity, String apiKey, boolean isTest, Position position, int sessionCount, boolean isForceLoad) {
		
		// Check if activity is null
		if (rootActivity != null) {
			
			// Calculate and store device id
			this.apiKey = apiKey;
			// This block runs only for a non-null activity. Otherwise every field keeps its Java
			// default, e.g. getFlag returns null, getCameraAvailable returns "false" and
			// getSessionLimit returns 0.
			this.token = null;
			this.deviceId = DeviceInfoProvider.getDeviceId(rootActivity);
			// The platform code is always the fixed text "12".
			this.platformCode = String.valueOf(12);
			this.hardware = DeviceInfoProvider.getHardware();
			this.carrier = DeviceInfoProvider.getCarrier(rootActivity);
			this.locale = DeviceInfoProvider.getLocale(rootActivity);
			// The plugin value is always the fixed text "0".
			this.plugin = "0";
			this.orientation = DeviceInfoProvider.getOrientation(rootActivity);
			this.country = DeviceInfoProvider.getCountry();
			this.timezone = DeviceInfoProvider.getTimezone();
			this.language = DeviceInfoProvider.getLanguage();
			this.networkType = DeviceInfoProvider.getNetworkType(rootActivity);
			this.batteryLevel = DeviceInfoProvider.getBatteryLevel(rootActivity);
			this.connectionState = DeviceInfoProvider.getConnectionState(rootActivity);
			this.storage = DeviceInfoProvider.getStorage(rootActivity);
			this.cpuInfo = DeviceInfoProvider.getCpuInfo(rootActivity);
			this.diskInfo = DeviceInfoProvider.getDiskInfo(rootActivity);
			this.networkInfo = DeviceInfoProvider.getNetworkInfo(rootActivity);
			this.appVersion = DeviceInfoProvider.getAppVersion(rootActivity);
			// The session flag starts true; setFlag can later replace it, null included.
			this.flag = true;
			this.userAgent = DeviceInfoProvider.getUserAgent(rootActivity);
			this.targeting = DeviceInfoProvider.getTargeting(rootActivity);
			this.location = DeviceInfoProvider.getLocation(rootActivity);
			this.accountInfo = DeviceInfoProvider.getAccountInfo(rootActivity);
			this.screenSize = DeviceInfoProvider.getScreenSize(rootActivity);
			this.sdkName = DeviceInfoProvider.getSdkName();
			this.brand = DeviceInfoProvider.getBrand();
			this.deviceModel = DeviceInfoProvider.getDeviceModel();
			this.testMode = isTest;
			this.forceShow = isForceLoad;
			this.position = position;
			// The sessionCount argument becomes the session limit. The separate sessionCount field
			// is a String set only by setSessionCount.
			this.sessionLimit = sessionCount;
			this.cameraAvailable =  DeviceInfoProvider.isCameraAvailable(rootActivity);
		}
	}
	
	/**
	 * Get the session limit
	 * @return
	 */
	public int getSessionLimit() {
		return this.sessionLimit;
	}
	
	/**
	 * Get Pending Events
	 * @return
	 */
	public JSONArray getPendingEvents() {
		return this.pendingEvents;
	}
	
	/**
	 * Get device camera availability.
	 * @return
	 */
	public String getCameraAvailable() {
		// Returned as the text "true" or "false" rather than a boolean.
		return String.valueOf(this.cameraAvailable);
	}
	
	/**
	 * Get the value of the session count for the user
	 * @return
	 */
	public String getSessionCount() {
		// Null until setSessionCount is called.
		return this.sessionCount;
	}
	
	/**
	 * Get the location of user
	 * @return
	 */
	public String getLocation() {
		return this.location;
	}
	
	/**
	 * Get account info
	 * @return
	 */
	public String getAccountInfo() {
		return this.accountInfo;
	}

	/**
	 * Get the current session
	 * @return (String)
	 */
	public String getToken() {
		return this.token;
	}
	
	/**
	 * Get the flag of session
	 * @return (Boolean)
	 */
	public Boolean getFlag() {
		return this.flag;
	}
	
	/**
	 * Get the storage space
	 * @return storage (String)
	 */
	public String getStorage() {
		return this.storage;
	}
	
	/**
	 * Get cache rules if they exist
	 * @return rules (JSONArray)
	 */
	public JSONArray getRules() {
		return this.rules;
	}
	
	/**
	 * Get the sdk name
	 * @return
	 */
	public String getSdkName() {
		return this.sdkName;
	}
	
	/**
	 * Get the config object
	 */
	public JSONObject getConfig() {
		// Null until setConfig is called.
		return this.config;
	}
	
	/**
	 * Get the name of the network type
	 * @return
	 */
	public String getNetworkName() {
		return this.networkName;
	}
	
	/**
	 * Get the sim country
	 * @return
	 */
	public String getSimCountry() {
		return this.simCountry;
	}
	
	/**
	 * Get orientation
	 * @return
	 */
	public int getOrientation() {
		return this.orientation;
	}
	
	/**
	 * Get the sim operator
	 * @return
	 */
	public String getSimOperator() {
		return this.simOperator;
	}
	
	/**
	 * Get the sim serial number
	 * @return
	 */
	public String getSimSerial() {
		return this.simSerial;
	}
	
	/**
	 * Get brand of the device
	 * @return
	 */
	public String getBrand() {
		return this.brand;
	}
	
	/**
	 * Get model of device
	 * @return
	 */
	public String getDeviceModel() {
		return this.deviceModel;
	}
	
	/**
	 * Get the possible active surveys
	 * @return
	 */
	public JSONArray getSurveys() {
		
		// surveys is read and written only under surveysLock, so each side sees the latest array
		// reference. The lock covers only the reference; the array's contents are not held under
		// it.
		synchronized (this.surveysLock) {
			return this.surveys;
		}
	}
	
	/**
	 * Get the debugging mode
	 * @return
	 */
	public boolean isDebug() {
		return this.debug;
	}
	
	/**
	 * Get api key
	 * @return apiKey (String)
	 */
	public String getApiKey() {
		return this.apiKey;
	}
	
	/**
	 * Get the id of the device
	 * @return deviceId (String)
	 */
	public String getDeviceId() {
		return this.deviceId;
	}
	
	/**
	 * Get the platform code of the sdk
	 * @return platformCode (String)
	 */
	public String getPlatformCode() {
		return this.platformCode;
	}
	
	/**
	 * Get the type of the hardware
	 * @return hardwareType (String)
	 */
	public String getHardware() {
		return this.hardware;
	}
	
	/**
	 * Get the carrier of the device
	 * @return carrier (String)
	 */
	public String getCarrier() {
		return this.carrier;
	}
	
	/**
	 * Get the locale of the device
	 * @return locale (String)
	 */
	public String getLocale() {
		return this.locale;
	}
	
	/**
	 * Get the plugin name
	 * @return pluginName (String)
	 */
	public String getPlugin() {
		return this.plugin;
	}
	
	/**
	 * Get the country of the device
	 * @return country (String)
	 */
	public String getCountry() {
		return this.country;
	}
	
	/**
	 * Get the timezone
	 * @return timezone (String)
	 */
	public String getTimezone() {
		return this.timezone;
	}
	
	/**
	 * Get the default language of the device
	 * @return language (String)
	 */
	public String getLanguage() {
		return this.language;
	}
	
	/**
	 * Get type of the network
	 * @return networkType (String)
	 */
	public String getNetworkType() {
		return this.networkType;
	}
	
	/**
	 * Get device questions that are possible active
	 * @return questions (JSONArray)
	 */
	public JSONArray getQuestions() {
		return this.questions;
	}
	
	/**
	 * Get battery state of the device
	 * @return battery (String)
	 */
	public String getBatteryLevel() {
		return this.batteryLevel;
	}
	
	/**
	 * Get connection state of device
	 * @return connectionState
	 */
	public String getConnectionState() {
		return this.connectionState;
	}
	
	/**
	 * Get device cpu info
	 * @return cpu info (String)
	 */
	public String getCpuInfo() {
		return this.cpuInfo;
	}
	
	/**
	 * Get disk info
	 * @return
	 */
	public String getDiskInfo() {
		return this.diskInfo;
	}
	
	/**
	 * Get network info
	 * @return
	 */
	public String getNetworkInfo() {
		return this.networkInfo;
	}
	
	/**
	 * Get pollfish sdk app version
	 * @return
	 */
	public String getAppVersion() {
		return this.appVersion;
	}
	
	/**
	 * Get device's user agent
	 * @return
	 */
	public String getUserAgent() {
		return this.userAgent;
	}
	
	/**
	 * Get targeting preferences of the user.
	 * @return
	 */
	public JSONObject getTargeting() {
		return this.targeting;
	}
	
	/**
	 * Get the size of the device's screen resolution
	 * @return
	 */
	public Point getScreenSize() {
		return this.screenSize;
	}
	
	/**
	 * Screen height
	 * @return
	 */
	public String getScreenHeight() {
		// Returns the text "unknown" when no screen size was captured, e.g. after a null activity.
		if (this.screenSize != null) {
			return String.valueOf(this.screenSize.y);
		} else {
			return "unknown";
		}
	}
	
	/**
	 * Screen width
	 * @return
	 */
	public String getScreenWidth() {
		if (this.screenSize != null) {
			return String.valueOf(this.screenSize.x);
		} else {
			return "unknown";
		}
	}
	
	/**
	 * Test status on/off
	 * @return
	 */
	public String getTestMode() {
		// Returned as the text "true" or "false", matching getCameraAvailable.
		return String.valueOf(this.testMode);
	}
	
	/**
	 * Force show 
	 * @return
	 */
	public boolean isForceShow() {
		return this.forceShow;
	}

	/**
	 * Position on the screen
	 * @return
	 */
	public Position getPosition() {
		return this.position;
	}
	
	/**
	 * Add session count for the current user.
	 * @param sessionCount
	 */
	public void setSessionCount(String sessionCount) {
		this.sessionCount = sessionCount;
	}
	
	/**
	 * Set the surveys if any exist
	 * @param surveys
	 */
	public void setSurveys(JSONArray surveys) {
		
		synchronized (this.surveysLock) {
			// Pairs with getSurveys under the same lock; passing null clears the surveys.
			this.surveys = surveys;
		}
	}
	
	/**
	 * Set debugging mode
	 * @param isDebugging
	 */
	public void setDebug(boolean isDebugging) {
		this.debug = isDebugging;
	}
	
	/**
	 * Set the config object
	 * @param cfg
	 */
	public void setConfig(JSONObject cfg) {
		this.config = cfg;
	}
	
	/**
	 * Set the network name
	 * @param name
	 */
	public void setNetworkName(String name) {
		this.networkName = name;
	}
	
	/**
	 * Sets the session flag
	 * @param cacheFlag
	 */
	public void setFlag(Boolean cacheFlag) {
		this.flag = cacheFlag;
	}
	
	/**
	 * Set the sim country
	 * @param name
	 */
	public void setSimCountry(String name) {
		this.simCountry = name;
	}
	
	/**
	 * Set the sim operator
	 * @param name
	 */
	public void setSimOperator(String name) {
		this.simOperator = name;
	}
	
	/**
	 * Set the sim serial
	 * @param name
	 */
	public void setSimSerial(String name) {
		this.simSerial = name;
	}
	
	/**
	 * Set the current session
	 * @param s
	 */
	public void setToken(String s) {
		this.token = s;
	}
	
	/**
	 * Set the questions
	 * @param questionArray
	 */
	public void setQuestions(JSONArray questionArray) {
		this.questions = questionArray;
	}
	
	/**
	 * Set the pending rules for the caching 
	 */
	public void setRules(JSONArray rulesArray) {
		this.rules = rulesArray;
	}
	
	/**
	 * Set logging events
	 * @param events
	 */
	public void setPendingEvents(JSONArray events) {
		this.pendingEvents = events;
	}
	
}

// Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android:SensorsAnalyticsSDK),
// whose served version lacks the calls the app makes. Only the members the app calls: it keeps the
// ids, super properties and tracked events in memory instead of sending them to the data server.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SensorsDataAPI {

    public enum DebugMode { DEBUG_OFF, DEBUG_AND_TRACK }

    public enum AutoTrackEventType { APP_START, APP_END }

    private static SensorsDataAPI instance = new SensorsDataAPI(null, DebugMode.DEBUG_OFF);

    private final String serverUrl;
    private final DebugMode debugMode;
    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<AutoTrackEventType> autoTrackEvents = new ArrayList<>();
    private String distinctId;
    private String loginId;
    private boolean log;

    private SensorsDataAPI(String serverUrl, DebugMode debugMode) {
        this.serverUrl = serverUrl;
        this.debugMode = debugMode;
    }

    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        // Each call makes a new instance, unlike the SDK, which keeps the first one it
        // initialises.
        instance = new SensorsDataAPI(serverUrl, debugMode);
        return instance;
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void login(String loginId) {
        this.loginId = loginId;
        track("$SignUp", null);
    }

    public void enableLog(boolean enable) {
        log = enable;
    }

    /**
     * Does nothing here, while the SDK starts recording fragment page views.
     */
    public void trackFragmentAppViewScreen() {
    }

    public void enableHeatMap() {
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        autoTrackEvents.addAll(eventTypes);
    }

    /**
     * Does nothing here, whereas the SDK lets the WebView's page send events through the app.
     */
    public void showUpWebView(WebView webView, boolean isSupportJellyBean, boolean enableVerify) {
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        // This stub records an event on every call, while the SDK tracks installation only on the
        // first run.
        track(eventName, properties);
    }

    public void registerSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject(superProperties.toString());
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, properties.get(key));
                }
            }
            event.put("event", eventName);
            event.put("distinct_id", loginId != null ? loginId : distinctId);
            events.add(event);
            if (log) {
                android.util.Log.d("SA.stand-in", serverUrl + " <- " + event);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The events kept so far, newest last (what the SDK would have sent). */
    public List<JSONObject> getEvents() {
        return events;
    }
}

/*
 * Dispatches a generic parameter map that carries an eventName entry to one of two caller-supplied
 * callbacks. OPEN_SCREEN maps go to the screen callback with their screenName, and every other
 * event goes to the event callback with its remaining params. The static helpers convert maps to
 * strings and write Log.d lines for debugging.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagProviderHelper {
    /**
     * Removes eventName from the caller's map, so the event callback receives only the real
     * parameters. A map without eventName does nothing, and an OPEN_SCREEN with an empty or
     * missing screenName is dropped. Any exception, such as a non-String eventName, is logged
     * under logTag instead of being thrown.
     */
    public static void execute(Map<String, Object> params, TrackScreenCallback trackScreenCallback, TrackEventCallback trackEventCallback, String logTag) {
        try {
            String eventName = (String) params.get(Analytics.Params.EVENT_NAME);
            if (eventName == null) return;

            params.remove(Analytics.Params.EVENT_NAME);

            if (eventName.equals(Analytics.Events.OPEN_SCREEN)) {
                String screenName = (String) params.get(Analytics.Params.SCREEN_NAME);

                if (!TextUtils.isEmpty(screenName)) {
                    trackScreenCallback.trackScreen(screenName);
                }
            } else {
                trackEventCallback.trackEvent(eventName, params);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while executing tag.", e);
        }
    }

    /**
     * Converts every value with toString(), so each value must be non-null; keys are copied
     * unchanged into a new HashMap.
     */
    public static Map<String, String> makeStringMapFromObjectMap(Map<String, Object> objectMap) {
        Map<String, String> stringMap = new HashMap<>();

        for (Map.Entry<String, Object> pair : objectMap.entrySet()) {
            stringMap.put(pair.getKey(), pair.getValue().toString());
        }

        return stringMap;
    }

    public static void logEvent(String logTag, String eventKey, Map<String, Object> params) {
        Log.d(logTag, "trackEvent: " + eventKey + " " + makeParamString(params));
    }

    public static void logScreen(String logTag, String screenName) {
        Log.d(logTag, "trackScreen: " + screenName);
    }

    /**
     * Formats {a=1, b=x} as "(a=1; b=x)" in key iteration order; a null or empty map gives "", so
     * the log line ends after the event key.
     */
    private static String makeParamString(Map<String, Object> params) {
        if (params == null || params.isEmpty()) return "";

        List<String> pairs = new ArrayList<>();
        for (String key : params.keySet()) {
            pairs.add(key + "=" + params.get(key));
        }

        return "(" + TextUtils.join("; ", pairs) + ")";
    }

    public interface TrackScreenCallback {
        void trackScreen(String screenName);
    }

    public interface TrackEventCallback {
        void trackEvent(String eventName, Map<String, Object> params);
    }
}

/*
 * Stand-in for the Localytics analytics SDK: tagged events go to the log.
 */
package com.localytics.android;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Localytics {
    /** Does nothing: the stand-in has no sessions to track. */
    public static void autoIntegrate(Application application) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.i("Localytics", "tagEvent " + eventName + " " + attributes);
    }
}

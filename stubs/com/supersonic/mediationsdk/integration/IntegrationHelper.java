/*
 * Stand-in for the Supersonic mediation SDK's IntegrationHelper: there are no adapters to check, so
 * it only logs.
 */
package com.supersonic.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "Supersonic stand-in: no mediation adapters to validate");
    }
}

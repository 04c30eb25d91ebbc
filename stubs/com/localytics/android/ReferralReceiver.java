/*
 * Stand-in for Localytics' install-referrer receiver: the referrer goes to the log.
 */
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Localytics", "referrer " + intent.getStringExtra("referrer"));
    }
}

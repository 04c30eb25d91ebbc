/*
 * Passes each broadcast it receives, with its context and intent unchanged, to a new Localytics
 * ReferralReceiver.
 */
package com.pelderen.livewallpaper.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		(new com.localytics.android.ReferralReceiver()).onReceive(context, intent);
	}
}

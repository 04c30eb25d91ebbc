package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the start command and the tests: Google Play's billing service (the
 * stand-in, which answers unpaid) and a main looper that moves on with real time.
 */
public final class Host {
    private Host() {
    }

    /** Registers the billing stand-in where BillingProcessor looks for Google Play's service. */
    public static void registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // The action and package that BillingProcessor binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        // So a query for the intent finds a service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // bindService with this intent then connects to the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind));
    }

    /** Runs the main looper for the given time, letting background threads (network, Picasso) work. */
    public static void idle(long millis) {
        // Steps of 50 ms rounded up: idle(70) runs two steps, 100 ms of looper time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A short real sleep on each step gives background threads time; idle(1500) sleeps
                // about 150 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }
}

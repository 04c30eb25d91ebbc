package com.dramerio.tmelib.internal.advertising.tme.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * Base of the t-me interstitial screens: shows the subclass's layout.
 */
public abstract class BaseInterstitialActivity extends Activity {
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /** Clicks the button the ad is registered on, so the ad network records the click. */
    protected void performAdClick(Button button) {
        button.performClick();
    }
}

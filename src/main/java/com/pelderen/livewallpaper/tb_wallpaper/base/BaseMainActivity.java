/*
 * Hosts the main flow of the app. It shows a start page, then shows an opening interstitial, then
 * goes to the designer or pager screen, and it also handles the store and promoted-theme overlays.
 * onBackStackChanged records the back stack count and top tag, which are saved across recreation
 * and read by back handling and by the store-close interstitial. isLoadingResources stays true
 * until the opening interstitial closes, and until then Back acts as Continue. The activity also
 * runs a BillingProcessor for the "ad_remove" purchase, sends a one-time real-time-download report
 * and starts notification services when paused or after a wallpaper is applied.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.ApplyNotificationService;
import com.pelderen.livewallpaper.tb_wallpaper.BuildConfig;
import com.pelderen.livewallpaper.tb_wallpaper.DesignerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.Dialogs;
import com.pelderen.livewallpaper.tb_wallpaper.OtherApps;
import com.pelderen.livewallpaper.tb_wallpaper.PagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.RateNotificationService;
import com.pelderen.livewallpaper.tb_wallpaper.StartPageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.UiUtils;
import com.pelderen.livewallpaper.tb_wallpaper.net.NetService;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;
import com.pelderen.livewallpaper.widgets.TheTick;
import com.pelderen.livewallpaper.widgets.TheTickCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseMainActivity extends TmeAppCompatActivity
        implements FragmentManager.OnBackStackChangedListener, BillingProcessor.IBillingHandler,
        DesignerFragment.Listener, OtherApps.Listener,
        StartPageFragment.Listener, ApplyApp.Listener {
    /**
     * These are ad location keys passed to the Tme library; the native and banner main locations
     * share the value "main".
     */
    public static final String LOCATION_NATIVE_MAIN = "main";
    public static final String LOCATION_BANNER_MAIN = "main";
    public static final String LOCATION_NATIVE_RECYCLER = "WpList";
    public static final String LOCATION_BANNER_LOADER = "Loader";

    /**
     * Interstitial locations shown when the store opens and when it is closed.
     */
    public static final String LOCATION_OPEN_STORE = "open-store";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_1 = "customize-page-1";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_2 = "customize-page-2";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_3 = "customize-page-3";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_4 = "customize-page-4";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_5 = "customize-page-5";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_6 = "customize-page-6";
    public static final String LOCATION_CLOSE_STORE = "back-store";

    /**
     * Each tag is also the name of its back stack entry, and onBackStackChanged and onBackPressed
     * compare against these names.
     */
    protected static final String FRAGMENT_TAG_START = "StartFragment";
    protected static final String FRAGMENT_TAG_DESIGNER = "DesignerFragment";
    protected static final String FRAGMENT_TAG_PAGER = "PagerFragment";
    protected static final String FRAGMENT_TAG_STORE = "StoreFragment";
    protected static final String FRAGMENT_TAG_PROMOTED = "PromotedFragment";
    /**
     * Request code whose result shows the close-store interstitial.
     */
    protected static final int REQUEST_MORE_CLOSED = 1337;
    /**
     * Bound to the main looper, so Facebook manager callbacks are always delivered later on the UI
     * thread, even when the manager is cached.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private SharedPreferences preferences;

    private static final String STATE_CURRENT_BACK_STACK_FRAGMENT_COUNT = "current-back-stack-fragment-count";
    private static final String STATE_TOP_BACK_STACK_FRAGMENT_TAG = "top-back-stack-fragment-tag";

    private BillingProcessor billingProcessor;

    private TheTick mTheTick;
    /**
     * Passes each tick's time values to the native renderer.
     */
    private TheTickCallback mTheTickCallback = new TheTickCallback() {
        @Override
        public void onTick(int millis, int sec, int hour) {
            Native.setCurrentTime(millis, sec, hour);
        }
    };
    private CustomSettings customSettings;

    /**
     * Holds one NativeAdsManager per ad location, created on first request and reused after that.
     */
    private Map<String, NativeAdsManager> mFacebookNativeManagers = new HashMap<>();
    /**
     * Cleared only when the opening interstitial closes, and onBackPressed checks it first.
     */
    private boolean isLoadingResources = true;
    private int mCurrentBackStackFragmentCount = 0;
    private String mTopBackStackFragmentTag = null;
    /**
     * Start time of the start page, used to report how long loading took.
     */
    private long mShowStartFragmentTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_main);

        // Restoring these lets the first onBackStackChanged after recreation compare against the
        // count from before recreation.
        if (savedInstanceState != null) {
            mCurrentBackStackFragmentCount = savedInstanceState.getInt(STATE_CURRENT_BACK_STACK_FRAGMENT_COUNT);
            mTopBackStackFragmentTag = savedInstanceState.getString(STATE_TOP_BACK_STACK_FRAGMENT_TAG);
        }

        Analytics.tagEvent(Analytics.Event.OPEN_APP);

        long lastTimeUserEngaged = System.currentTimeMillis();
        Utils.getSharedPrefs(getApplicationContext()).edit()
                .putLong(getApplicationContext().getString(R.string.key_last_time_user_engaged),
                        lastTimeUserEngaged).apply();

        // The particle scale defaults to 1 when none is stored.
        Native.setParticleScale(Utils.getSharedPrefs(getApplicationContext()).getFloat(getApplicationContext()
                .getString(R.string.key_particle_scale_id), 1f));
        mTheTick = new TheTick(getApplicationContext(), mTheTickCallback);


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Billing is set up only while ads are enabled and the billing service exists. Otherwise
        // billingProcessor stays null and every later use checks for that.
        if (TmeLib.areAdsEnabledGlobally() && BillingProcessor.isIabServiceAvailable(this)) {
            /*
            // base64EncodedPublicKey should be YOUR APPLICATION PUBLIC KEY
            */
            billingProcessor =
                    new BillingProcessor(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY", this);
            billingProcessor.initialize();
        }

        // customSettings arrives asynchronously. If it is still null when the opening interstitial
        // closes, the pager is shown instead of the designer.
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                customSettings = (CustomSettings) result;
            }
        });

        // Must come after preferences is assigned above, because loadRealTimeDownload does nothing
        // while preferences is null.
        loadRealTimeDownload(this);

        // Registered before the first fragment is shown, so later back stack changes are tracked
        // from a count of 0.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Reset starting timer
        mShowStartFragmentTime = System.currentTimeMillis();

        // The start page replaces the container without a back stack entry, so the count stays 0
        // until the pager is added.
        showFragment(FRAGMENT_TAG_START);
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        int newFragmentCount = fm.getBackStackEntryCount();
        String newTopFragmentTag = null;
        if (newFragmentCount != 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(newFragmentCount - 1);
            newTopFragmentTag = entry.getName();

            // A smaller count means an entry was popped. For example, Store added over Pager gives
            // count 2 with top Store, and Back gives count 1; since 2 > 1 and the old top was
            // Store, the close-store interstitial is shown. A pop down to 0 never reaches this
            // check.
            if (mCurrentBackStackFragmentCount > newFragmentCount) {
                // Pop
                if (mTopBackStackFragmentTag.equals(FRAGMENT_TAG_STORE)) {
                    showInterstitial(LOCATION_CLOSE_STORE, null);
                }
            }
        }
        // Kept for the next comparison and for onSaveInstanceState.
        mCurrentBackStackFragmentCount = newFragmentCount;
        mTopBackStackFragmentTag = newTopFragmentTag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_CURRENT_BACK_STACK_FRAGMENT_COUNT, mCurrentBackStackFragmentCount);
        outState.putString(STATE_TOP_BACK_STACK_FRAGMENT_TAG, mTopBackStackFragmentTag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is not an else branch, so the checks for request code 101 and for billing below
        // still run.
        if (requestCode == REQUEST_MORE_CLOSED) {
            showInterstitial(LOCATION_CLOSE_STORE, null);
        }

        // Request code 101 with RESULT_OK counts as a successful apply. It marks the wallpaper
        // applied, starts the rate service, shows the success dialog and moves the pager to its
        // next page.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                UiUtils.setApplyWallpaper(this);

                startRateService();
                Dialogs.showApplySuccessfully(this);

                final Fragment fragment;
                if ((fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PAGER)) != null && fragment instanceof PagerFragment) {
                    // Posting runs selectNextPage on a later pass of the main thread, after this
                    // result handling and the dialog call have returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((PagerFragment)fragment).selectNextPage();
                        }
                    });
                }
            }
        }

        // BillingProcessor gets the result first. The superclass handler here runs only when
        // billing exists and does not claim the result.
        if (billingProcessor != null) {
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        // Stops the tick source that was created in onCreate.
        mTheTick.teardown(getApplicationContext());
    }

    /**
     * Returns the manager for a location through callback, never synchronously. On a cache miss it
     * fetches the placement id with getFacebookNativeId, builds a manager that requests 3 ads and
     * caches it. If two calls for the same uncached location overlap, each builds its own manager
     * and the last put remains in the map.
     */
    public void getFacebookNativeManager(final String location, final TmeResultCallback<NativeAdsManager> callback) {
        if (mFacebookNativeManagers.containsKey(location)) {
            final NativeAdsManager m = mFacebookNativeManagers.get(location);
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(m);
                }
            });
        } else {
            getFacebookNativeId(location,  new TmeResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    final NativeAdsManager m = new NativeAdsManager(BaseMainActivity.this, result, 3);
                    mFacebookNativeManagers.put(location, m);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(m);
                        }
                    });
                }
            });
        }
    }

    @Override
    public CustomSettings getCustomSettings() {
        return (CustomSettings)super.getCustomSettings();
    }

    /**
     * Start and Designer replace the container with no back stack entry. Pager first clears the
     * back stack, then becomes its only entry, leaving a count of 1. An unknown tag returns
     * without committing.
     */
    private void showFragment(String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        switch (tag) {
            case FRAGMENT_TAG_START:
                t.replace(R.id.fragment_container, new StartPageFragment(), FRAGMENT_TAG_START);
                break;
            case FRAGMENT_TAG_DESIGNER:
                t.replace(R.id.fragment_container, new DesignerFragment(), FRAGMENT_TAG_DESIGNER);
                break;
            case FRAGMENT_TAG_PAGER:
                // clear backstack
                clearFragmentBackStack();

                t.replace(R.id.fragment_container, new PagerFragment(), FRAGMENT_TAG_PAGER);
                t.addToBackStack(FRAGMENT_TAG_PAGER);
                break;
            default:
                return;
        }

        t.commit();
    }

    /**
     * Popping inclusively from the first entry's id removes every entry.
     * executePendingTransactions makes the pop finish before the caller commits its own
     * transaction. An empty stack is left alone.
     */
    private void clearFragmentBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The store is added only after the interstitial closes. It is added instead of replaced, so
     * the screen below survives, and the Store entry name lets onBackStackChanged detect when it
     * closes.
     */
    protected void showStoreFragment(final int storeType) {
        showInterstitial(LOCATION_OPEN_STORE, new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, StoreFragment.newInstance(storeType), FRAGMENT_TAG_STORE)
                        .addToBackStack(FRAGMENT_TAG_STORE)
                        .commit();
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only the "ad_remove" product has any effect; any other product is ignored.
        if (!"ad_remove".equals(productId)) {
            return;
        }
        setAdFree();

        // The switch to the pager runs 100 ms after the purchase callback instead of inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showFragment(FRAGMENT_TAG_PAGER);
            }
        }, 100);

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Restoring purchase history also turns ads off when "ad_remove" is owned.
        if (billingProcessor != null && billingProcessor.isPurchased("ad_remove"))
            setAdFree();
    }

    private void setAdFree() {
        TmeLib.setAdsEnabledGlobally(false);
    }

    @Override
    public void onPromoteThemeClicked(PromotedThemesResponse response) {
        // Promotions opened from OtherApps are tagged with "OtherApps" as their source.
        goToPromotedItem(response, "OtherApps");
    }

    @Override
    public void goToPromotedItem(PromotedThemesResponse response, String from) {
        Analytics.tagEvent(Analytics.Event.VIEW_PROMOTED_THEME, new Analytics.ParamValue(Analytics.Param.FROM, from));

        // Added over the current screen as its own back stack entry, so Back returns to that
        // screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, PromotedFragment.newInstance(response, from), FRAGMENT_TAG_PROMOTED)
                .addToBackStack(FRAGMENT_TAG_PROMOTED)
                .commit();
    }

    @Override
    public void onContinueFromStartPage() {
        // Elapsed time is rounded to the nearest second; for example, 2600 ms becomes 2.6, which
        // rounds to 3.
        long diffSeconds = Math.round((float)(System.currentTimeMillis() - mShowStartFragmentTime) / 1000);
        Analytics.tagEvent(Analytics.Event.LOADING_DIALOG_DISMISSED_SECONDS,
                new Analytics.ParamValue(Analytics.Param.DURATION, Long.toString(diffSeconds)));

        // auto show Interstitial on loading page
        showOpenInterstitial(new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                isLoadingResources = false;

                // With ads off, the designer page is always skipped.
                if (!TmeLib.areAdsEnabledGlobally()) {
                    // pro version automatically shows
                    showFragment(FRAGMENT_TAG_PAGER);
                    return;
                }

                // show the designer page only if customSettings asks for it.
                if (customSettings != null && customSettings.showDesignerFragment) {
                    showFragment(FRAGMENT_TAG_DESIGNER);
                } else {
                    showFragment(FRAGMENT_TAG_PAGER);
                }
            }
        });
    }

    @Override
    public void onContinueWithAds() {
        showFragment(FRAGMENT_TAG_PAGER);
    }

    @Override
    public void onContinueWithoutAds() {
        // Without billing, this does nothing.
        if (billingProcessor != null) {
            billingProcessor.purchase(this, "ad_remove");
        }
    }

    @Override
    public void onBackPressed() {
        // While loading, Back continues past the start page instead of leaving it.
        if (isLoadingResources) {
            onContinueFromStartPage();
        } else if (!FRAGMENT_TAG_PAGER.equals(mTopBackStackFragmentTag)
                   || ((PagerFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PAGER)).customOnBackPressed()) {
            // With at most one entry, Back leaves the app only once a wallpaper is applied;
            // otherwise it shows the not-applied dialog. For example, Pager alone (count 1) with
            // no wallpaper applied shows the dialog.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                if (UiUtils.isWallpaperApplied(this)) {
                    finish();
                } else {
                    Dialogs.showNotAppliedDialog(this);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        // The flag is false while paused and set back to true in onResume.
        preferences.edit().putBoolean("com.timmy.IS_BACK_IN_APP", false).apply();
        startApplyService();
        super.onPause();
    }

    @Override
    protected void onResume() {
        preferences.edit().putBoolean("com.timmy.IS_BACK_IN_APP", true).apply();
        super.onResume();
    }

    public void startApplyService() {
        // The timestamp is saved on every pause. The service starts only when no wallpaper is
        // applied and the apply notification is not already showing.
        preferences.edit().putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", System.currentTimeMillis()).apply();
        if (!UiUtils.isWallpaperApplied(this) && !UiUtils.isShowApplyWallpaperNotification(this)) {
            startService(new Intent(this, ApplyNotificationService.class));
        }
    }

    public void startRateService() {
        // Starts the rate service only when UiUtils reports that the rate notification is not
        // already showing.
        if (!UiUtils.isShowRateNotification(this)) {
            startService(new Intent(this, RateNotificationService.class));
        }
    }

    private void loadRealTimeDownload(final Context context) {
        // Sends the report at most once. The flag is set on any HTTP response, including error
        // statuses, while network failures leave it unset, so the next onCreate tries again.
        if (preferences != null && !preferences.getBoolean("com.timmy.REAL_TIME_REQUEST", false)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // The advertising id lookup runs off the main thread, and any exception
                        // sends a null id instead.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        return adInfo.getId();
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String adid) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // Height comes first; for example, a 1080x1920 portrait screen gives
                    // "1920x1080".
                    String screenSize = height + "x" + width;

                    String countryCode;

                    // The country comes from the SIM if possible. If there is no telephony
                    // service, an exception occurs or the result is empty, it falls back to the
                    // default locale's country.
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            countryCode = telephonyManager.getSimCountryIso();
                        } else {
                            countryCode = Locale.getDefault().getCountry();
                        }

                    } catch (Exception e) {
                        countryCode = Locale.getDefault().getCountry();
                    }

                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = Locale.getDefault().getCountry();
                    }

                    String language = Locale.getDefault().getLanguage();
                    int themeId = TmeLib.getConfig().themeId;

                    // The request sends country, language, theme id, app version code, screen size
                    // and advertising id, and the response has no body.
                    NetService.getRestApi(NetService.ApiType.HARVESTER, context).getRealTimeDownloads(
                            countryCode, language, themeId, BuildConfig.VERSION_CODE, screenSize, adid).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call,
                                               Response<Void> response) {
                            preferences.edit().putBoolean("com.timmy.REAL_TIME_REQUEST", true).apply();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {

                        }
                    });
                }
            }.execute();
        }
    }
}

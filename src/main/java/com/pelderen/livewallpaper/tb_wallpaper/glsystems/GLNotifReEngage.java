/*
 * Shows an in-wallpaper notification, at most once per 24-hour interval measured from the stored
 * show time, that urges the user to try a customization they have never set, and opens the main
 * activity when it is tapped. Nine index-aligned arrays describe the options: analytics name,
 * preference key of the set time, enabled flag, notification text and page text. Preference values
 * flow in through onSharedPreferenceChanged. update picks a random eligible option, draws its text
 * into a bitmap texture and starts the layout animation, and a tap or the animation's end clears
 * the engaging state. Once no enabled option is left unset, the campaign stops for the life of
 * this object.
 */
package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layout;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2LayoutFactory;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2SliceRoot;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Utils.GL2Bound2;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GLNotifReEngage extends GLSystem
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Layer indices that also match the slots in mGLTextures: the text bitmap is at 0 and the hand
     * is at 1.
     */
    protected static final int LAYOUT_LAYER_CUSTOMIZE_ME = 0;
    protected static final int LAYOUT_LAYER_HAND = 1;

    /**
     * 24 hours: 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    protected final long ENGAGE_INTERVAL_MS = 1000L * 60L * 60L * 24L;
    protected final String LAYOUT_ITEM_CUSTOMIZE_ME_NAME = "customizeMe";

    protected GL2Layout mLayout;
    protected GL2SliceRoot mCustomizeMeRoot;
    /**
     * Stays 0 when the preference is absent, which makes the first update qualify at once, since
     * nowMs minus 0 exceeds the interval.
     */
    protected long mLastTimeUserEngaged;
    protected boolean mIsEngaging = false;
    protected boolean mIsCampaignFinished = false;
    protected final int[] mGLTextures = new int[2];
    protected int mEngagedOption; //index of mAppOptions arrays
    protected String[] mAppOptonsAnalyticsValue = new String[] {
            "SetBackground",
            "SetColor",
            "SetClockHands",
            "SetShape",
            "SetWater",
            "SetRain",
            "SetStars",
            "SetHPotter",
            "SetBatteryCharging"
    };
    protected final int[] mAppOptionsSetTimeKeyId = new int[]{
            R.string.key_background_set_time,
            R.string.key_color_set_time,
            R.string.key_clock_hands_set_time,
            R.string.key_shape_set_time,
            R.string.key_water_set_time,
            R.string.key_rain_set_time,
            R.string.key_stars_set_time,
            R.string.key_hpotter_set_time,
            R.string.key_battery_charging_set_time
    };
    /**
     * Zero means the option was never set, and only zero entries are candidates for a
     * notification.
     */
    protected long[] mAppOptionsSetTime = new long[]{0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
    /**
     * Hands and battery charging are disabled, so they are never offered even when unset.
     */
    protected final boolean[] mAppOptionEnabled = new boolean[]{
            true,   //mBackground
            true,   //mColor
            false,  //mHands
            true,   //mShape
            true,   //mWater
            true,   //mRain
            true,   //mStars
            true,   //mHPotter
            false   //mBatteryCharging
    };
    protected final int[] mAppOptionNotificationIds = new int[]{
            R.string.notif_set_background,
            R.string.notif_set_color,
            R.string.notif_set_clock_hands,
            R.string.notif_set_shape,
            R.string.notif_set_water,
            R.string.notif_set_rain,
            R.string.notif_set_stars,
            R.string.notif_set_hpotter,
            R.string.notif_set_battery_charging
    };
    protected final int[] mAppOptionPageTxtIds = new int[]{
            R.string.txt_step_bkg,
            R.string.txt_step_hue,
            R.string.txt_step_hands,
            R.string.txt_step_shape,
            R.string.txt_step_touch,
            R.string.txt_step_touch,
            R.string.txt_step_touch,
            R.string.txt_step_touch,
            R.string.txt_step_touch
    };
    /**
     * Page text of the engaged option, written to preferences when the notification is tapped.
     */
    protected int mPageToSelectTxtId = 0;


    public GLNotifReEngage(int engineId, GL2VarPool globalVarPool, Context context) {
        super(engineId, globalVarPool, context);
        mLayout = GL2LayoutFactory.build(context, "gllayouts/notif_reengage.json",
                globalVarPool);
        mCustomizeMeRoot = mLayout.getRoot(LAYOUT_ITEM_CUSTOMIZE_ME_NAME);

        SharedPreferences sharedPrefs = Utils.getSharedPrefs(context);
        // A null key makes the handler reload every tracked value, which primes the fields before
        // the listener is registered.
        onSharedPreferenceChanged(sharedPrefs, null);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String lastTimeUserEngagedKey = mContext.getString(R.string.key_last_time_user_engaged);
        // Each value is refreshed only when its own key changed or the key is null, so unrelated
        // preference edits leave the fields alone.
        if (key == null || key.equals(lastTimeUserEngagedKey)) {
            mLastTimeUserEngaged = sharedPreferences.getLong(lastTimeUserEngagedKey, 0L);
        }
        int index = 0;
        // index advances in step with the key array, so each loaded time lands in the slot of the
        // same option.
        for (int keyId : mAppOptionsSetTimeKeyId) {
            String optionKey = mContext.getString(keyId);
            if (key == null || key.equals(optionKey)) {
                mAppOptionsSetTime[index] = sharedPreferences.getLong(optionKey, 0L);
            }
            ++index;
        }
    }

    protected void updateTextures(GL10 gl, int notificationTxtId) {
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = getBitmap(R.drawable.notif_customize, true);
        bitmaps[1] = getBitmap(R.drawable.hand, false);

        // Writes the option's notification text centred on the customize bitmap before upload, so
        // the text is baked into texture 0.
        Utils.writeCenteredTextIntoBitmap(
                bitmaps[0],
                30f,
                0xFFFFFC01,
                3f, 5f, 5f,
                Color.BLACK,
                mContext.getString(notificationTxtId));

        // Textures are recreated on each engagement, which replaces the previous option's text.
        gl.glDeleteTextures(mGLTextures.length, mGLTextures,  0);
        mGLTextures[1] = mGLTextures[0] = 0;
        gl.glGenTextures(mGLTextures.length, mGLTextures, 0);

        int index = 0;
        for (Bitmap bmp : bitmaps) {
            fillGLTextureWithBitmap(gl, mGLTextures[index], bmp, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
            ++index;
        }

        mLayout.getLayer(LAYOUT_LAYER_CUSTOMIZE_ME).glSetTexture(mGLTextures[0]);
        mLayout.getLayer(LAYOUT_LAYER_HAND).glSetTexture(mGLTextures[1]);
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        if (mIsEngaging) {
            GL2Bound2 bound2 = mCustomizeMeRoot.getExpandedBound();
            // Only a finger release inside the customize root's expanded bound counts as a tap;
            // presses and moves are ignored.
            if ((    event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
                    && bound2.contains(event.getX(), event.getY())) {
                // Clears engaging first so the notification stops updating and drawing, then
                // stores the chosen page text in preferences.
                mIsEngaging = false;
                Utils.getSharedPrefs(mContext)
                        .edit()
                        .putInt(mContext.getString(R.string.key_select_page_txt_id), mPageToSelectTxtId)
                        .apply();
                Analytics.tagEvent(Analytics.Event.CLICK_GL_NOTIFICATION,
                        new Analytics.ParamValue(Analytics.Param.NAME,
                                mAppOptonsAnalyticsValue[mEngagedOption]));
                //start activity
                Intent intent = new Intent(mContext, MainActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        mLayout.onSurfaceChange(width, height);
        // Batchers are allocated here only; the textures are uploaded later by updateTextures,
        // once an option is chosen.
        mLayout.glAlocateBatchers(mEngineId);
    }

    @Override
    public void update(GL10 gl, float elapsedSeconds) {
        super.update(gl, elapsedSeconds);
        // Selection runs only when nothing is showing and the campaign has not ended, so at most
        // one notification is active.
        if (!mIsEngaging && ! mIsCampaignFinished) {
            long nowMs = System.currentTimeMillis();
            if ((nowMs - mLastTimeUserEngaged) > ENGAGE_INTERVAL_MS) {
                int optionToInform = -1;
                //pick a random enabled option that was never set
                ArrayList<Integer> neverSetOptions = new ArrayList<>();
                for (int idx = 0; idx < mAppOptionsSetTime.length; ++idx) {
                    if (mAppOptionEnabled[idx]) {
                        if ( 0L == mAppOptionsSetTime[idx]) {
                            neverSetOptions.add(idx);
                        }
                    }
                }
                if (neverSetOptions.size() > 0) {
                    // Math.random is in [0,1), so with 7 candidates the product lies in [0,7) and
                    // the cast gives 0 to 6; the check below clamps a rounded result equal to the
                    // size back to the last index.
                    int random = (int)(Math.random() * (float)neverSetOptions.size());
                    optionToInform = neverSetOptions.get((random == neverSetOptions.size() ? (random - 1) : random));
                }
                // optionToInform stays -1 only when no enabled option has a zero set time, and the
                // campaign then ends, because mIsCampaignFinished is never cleared.
                if (-1 == optionToInform) {
                    //give up eg. if no one is enabled
                    mIsCampaignFinished = true;
                } else {
                    updateTextures(gl, mAppOptionNotificationIds[optionToInform]);
                    // Restarts the layout's animation clock so isTimeAnimFinished reflects this
                    // showing.
                    mLayout.resetTime();
                    mPageToSelectTxtId = mAppOptionPageTxtIds[optionToInform];
                    mEngagedOption = optionToInform;
                    mIsEngaging = true;
                    Analytics.tagEvent(Analytics.Event.SHOW_GL_NOTIFICATION,
                            new Analytics.ParamValue(Analytics.Param.NAME,
                                    mAppOptonsAnalyticsValue[optionToInform]));
                    // mLastTimeUserEngaged is assigned only in onSharedPreferenceChanged, so this
                    // stored time reaches the interval check through that listener; it is written
                    // when the notification is shown, not when it is tapped.
                    Utils.getSharedPrefs(mContext)
                            .edit()
                            .putLong(mContext.getString(R.string.key_last_time_user_engaged),
                                     nowMs)
                            .apply();
                }


            }
        }
        if (mIsEngaging) {
            mLayout.update(elapsedSeconds, true);
            // When the animation finishes without a tap, the notification hides, and the next one
            // waits until the interval has passed since the stored show time.
            if (mLayout.isTimeAnimFinished()) {
                mIsEngaging = false;
            }
        }
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        super.onAfterDraw(gl);
        // Drawn in the after-draw pass and only while engaging, so nothing shows between
        // notifications.
        if (mIsEngaging) {
            mLayout.draw();
        }
    }
}

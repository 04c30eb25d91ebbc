/*
 * Shows one toggle card for each listed interaction effect, and keeps the native wallpaper side in
 * step with the stored settings. customizeElement maps each card position to an Item, loads that
 * effect's current on/off state into the card's switch, and makes the static preview image act as
 * a second way to flip the switch. When a switch flips, onCheckedChanged finds the card that owns
 * it, maps that card back to the same Item and stores the change through LWPUtils.setInteraction.
 * The fragment listens for preference changes between onCreate and onDestroy, and on every change
 * it pushes the water, rain, drop-count, touch and lightning settings to native code.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;

public class CustomizeInteraction extends CustomizeFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Interaction effects that can appear as cards; mListed decides whether an item gets a card,
     * and listed items keep their declaration order.
     */
    public enum Item {
        WATER(true),
        RAIN(true),
        STARS(true),
        HPOTTER(true),
        SLIDESHOW(true),
        BATTERY_CHARGING(false),
        ;


        protected boolean mListed;

        Item(boolean listed) {
            mListed = listed;
        }

        public boolean isListed() {
            return mListed;
        }

        /**
         * Counts the items whose flag is true; with the current flags that is 5, because
         * BATTERY_CHARGING is not listed.
         */
        static public int getNumListed() {
            int num = 0;
            for (Item item : values()) {
                if (item.isListed())
                    ++num;
            }
            return num;
        }

        /**
         * Returns the index-th listed item, counting only listed entries, or null when index is
         * past the end. For example, getListed(4) skips none of the first five and returns
         * SLIDESHOW, while getListed(5) passes over the unlisted BATTERY_CHARGING and returns
         * null.
         */
        static public Item getListed(int index) {
            for (Item item : values()) {
                if (item.isListed()) {
                    if (index == 0)
                        return item;
                    --index;
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister call in onDestroy, so preference changes
        // are only forwarded while the fragment exists.
        SharedPreferences settings = Utils.getSharedPrefs(getContext());
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        SharedPreferences settings = Utils.getSharedPrefs(getContext());
        settings.unregisterOnSharedPreferenceChangeListener(this);
        // For each card that holds a GLPreviewBase preview, fake touch is turned off and its
        // renderer is destroyed before the base class tears the fragment down.
        for (View element : mElements) {
            GLPreviewBase preview = Utils.castOrNull(element.findViewById(R.id.card_preview), GLPreviewBase.class);
            if (null != preview) {
                preview.setFakeTouch(false);
                Utils.destroyRendererByReferrer(preview);
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView may return null, so the lookup is guarded, and the card_view4 view is
        // hidden only when the inflated layout contains it.
        View holder3 = view == null ? null : view.findViewById(R.id.card_view4);
        if (holder3 != null) {
            holder3.setVisibility(View.GONE);


        }

        return view;
    }

    @Override
    protected int getElementCount() {
        // The card count equals the number of listed items, so each index passed to createElement
        // and customizeElement is a valid argument for Item.getListed.
        return Item.getNumListed();
    }

    @Override
    protected View createElement(LayoutInflater inflater, ViewGroup container, int index) {
        return createElement(inflater, container, index, R.layout.card_holder_toggle);
    }

    @Override
    protected void customizeElement(final int index) {
        // Assumes the base class has already created the holder at this index in mElements. Every
        // child view is looked up with castOrNull, so a missing or wrongly typed view is simply
        // skipped.
        View holder = mElements.get(index);
        final ImageView staticPreview = Utils.castOrNull(holder.findViewById(R.id.static_preview), ImageView.class);
        final ImageView hand = Utils.castOrNull(holder.findViewById(R.id.card_hand), ImageView.class);
        final TextView text = Utils.castOrNull(holder.findViewById(R.id.card_text), TextView.class);
        final SwitchCompat sw = Utils.castOrNull(holder.findViewById(R.id.switch_btn), SwitchCompat.class);


        Context context = getContext();

        SharedPreferences settings = Utils.getSharedPrefs(context);

        // Card position is turned into an effect by listed order: cards 0 to 4 become WATER, RAIN,
        // STARS, HPOTTER and SLIDESHOW. onCheckedChanged uses this same mapping to tell which
        // effect was toggled.
        switch (Item.getListed(index)) {
            case WATER:
                boolean waterEnable = Utils.isWaterEnabled(settings, context);
                if (sw != null) {
                    sw.setChecked(waterEnable);
                    // The listener is attached after setChecked, so loading the saved state does
                    // not fire onCheckedChanged and write the value straight back.
                    sw.setOnCheckedChangeListener(this);
                }
                if (staticPreview != null) {


                    staticPreview.setImageResource(R.drawable.preview_static_water);

                    // Tapping the preview toggles the switch, and that goes through the same
                    // onCheckedChanged path as tapping the switch itself.
                    staticPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw != null) {
                                sw.toggle();
                            }
                        }
                    });

                }

                if (null != text)
                    text.setText("Water");
                break;

            case RAIN:
                boolean rainEnable = Utils.isAutodropEnabled(settings, context);
                if (sw != null) {
                    sw.setChecked(rainEnable);
                    sw.setOnCheckedChangeListener(this);
                }

                if (staticPreview != null) {


                    staticPreview.setImageResource(R.drawable.preview_static_rain);

                    staticPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw != null) {
                                sw.toggle();
                            }
                        }
                    });

                }
                // The hand image is hidden on this card; the water and stars cards leave it as the
                // layout defines it.
                if (hand != null)
                    hand.setVisibility(View.INVISIBLE);

                if (null != text)
                    text.setText("Rain");

                break;

            case STARS:
                boolean starEnable = Utils.isTouchEnabled(settings, context);
                if (sw != null) {
                    sw.setChecked(starEnable);
                    sw.setOnCheckedChangeListener(this);
                }
                if (staticPreview != null) {


                    staticPreview.setImageResource(R.drawable.preview_static_stars);

                    staticPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw != null) {
                                sw.toggle();
                            }
                        }
                    });

                }

                if (null != text)
                    text.setText("Stars");
                break;

            case HPOTTER:
                boolean hpEnable = Utils.isHPotterEnabled(settings, context);
                if (sw != null) {
                    sw.setChecked(hpEnable);
                    sw.setOnCheckedChangeListener(this);
                }
                if (staticPreview != null) {


                    staticPreview.setImageResource(R.drawable.preview_static_hpotter);

                    staticPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw != null) {
                                sw.toggle();
                            }
                        }
                    });
                }

                if (null != text)
                    text.setText(R.string.lightningEffect);
                break;

            case SLIDESHOW:
                // Unlike the other effects, the slideshow state is read from
                // GLSlideshowCachedConfig instead of through a Utils helper on the preferences.
                boolean slideShowEnable = GLSlideshowCachedConfig.get(getContext(), true).isEnabled();
                if (sw != null) {
                    sw.setChecked(slideShowEnable);
                    sw.setOnCheckedChangeListener(this);
                }

                if (staticPreview != null) {


                    staticPreview.setImageResource(R.drawable.preview_slideshow);

                    staticPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw != null) {
                                sw.toggle();
                            }
                        }
                    });
                }
                if (hand != null)
                    hand.setVisibility(View.INVISIBLE);

                if (null != text)
                    text.setText(R.string.slideshowEffect);
                break;

            case BATTERY_CHARGING:

                boolean batteryChargingEnable = Utils.isBatteryChargingEnable(settings, context);
                if (sw != null) {
                    sw.setChecked(batteryChargingEnable);
                    sw.setOnCheckedChangeListener(this);
                }

                if (staticPreview != null) {


                    staticPreview.setImageResource(R.drawable.preview_battery_charging);

                    staticPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw != null) {
                                sw.toggle();
                            }
                        }
                    });
                }


                if (hand != null)
                    hand.setVisibility(View.INVISIBLE);

                if (null != text)
                    text.setText(R.string.battery_charging);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onClickMore(View v) {
        //noop
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Finds the card by comparing the clicked button with each holder's switch by identity. If
        // no holder matches, elementIndex stays at -1 and nothing is saved or logged.
        int elementIndex = -1;
        for (int i = 0; i < mElements.size(); ++i) {
            if (buttonView == mElements.get(i).findViewById(R.id.switch_btn)) {
                elementIndex = i;
            }
        }

        if (elementIndex != -1) {
            // Maps the card back to its effect with the same listed order customizeElement used;
            // for example, the switch in holder 2 maps to STARS.
            Item item = Item.getListed(elementIndex);
            String name = LWPUtils.setInteraction(item, isChecked, getContext());

            // An analytics event is only tagged when setInteraction returns a non-null name for
            // the change.
            if (name != null) {
                Analytics.tagEvent(Analytics.Event.CLICK_INTERACTION, new Analytics.ParamValue(Analytics.Param.NAME, name));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored: any preference change resends all five values, whether or not they
        // changed. The slideshow and battery charging settings are not sent here.
        Context context = getContext();
        Utils.sendToggleWaterToNative(sharedPreferences, context);
        Utils.sendToggleAutodropToNative(sharedPreferences, context);
        Utils.sendAutodropNrToNative(sharedPreferences, context);
        Utils.sendTouchToggleToNative(sharedPreferences, context);
        Utils.sendHPotterToNative(sharedPreferences, context);
    }
}

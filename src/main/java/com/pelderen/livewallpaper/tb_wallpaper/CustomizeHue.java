/*
 * Shows one card per hue and sends the picked hue to the native renderer. onCreate fills
 * mHueChangerData, names and previews, either from the bundled config and string array or from the
 * current background's hue list. It must run before onCreateView, because getElementCount reads
 * the hue data to size the cards. A click sends the card's index, records analytics and stores the
 * time of the change.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Tuple;

public class CustomizeHue extends CustomizeFragment {
    /**
     * Holds one color tuple per card; getElementCount reads its length.
     */
    protected HueChangerData mHueChangerData = null;
    protected String[] mNameList = null;
    /**
     * Null when the hues come from the config, and then the previews are drawables named by index.
     */
    protected String[] mPreviewList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Background bg = Utils.getCurrentBackgroundObject();
        if(bg == null) {
            // With no background, the hues come from the bundled config and the names from a
            // string array.
            mHueChangerData = ConfigUtils.loadHueChangerData(getContext());
            mNameList = getContext().getResources().getStringArray(R.array.list_hue_entries);
            mPreviewList = null;
        }
        else {
            mHueChangerData = new HueChangerData();
            final int NUM = bg.hueList.size();
            // Background hues have an empty speed array, so only the color values are filled in.
            mHueChangerData.speeds = new float[0];  // No speeds
            mHueChangerData.color_values = new Tuple[NUM];
            mNameList = new String[NUM];
            mPreviewList = new String[NUM];

            for(int i=0; i<NUM; ++i) {
                Background.Hue hue = bg.hueList.get(i);
                // Each background hue becomes an h, s, v tuple, at the same index as its name and
                // preview.
                mHueChangerData.color_values[i] = new Tuple(hue.h, hue.s, hue.v);
                mNameList[i] = hue.name;
                mPreviewList[i] = hue.preview;
            }

            Context context = getContext();
            // The background's hues are registered with the native side, and the stored hue choice
            // is then sent again against them.
            Native.addHueChangerData(mHueChangerData);
            Utils.sendHueToNative(Utils.getSharedPrefs(context), context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup vg = Utils.castOrNull(v, ViewGroup.class);
        // -- Hide unused card view
        View cv = (vg == null) ? null : vg.findViewById(R.id.card_view4);
        if (cv != null) {
            // Hide
            cv.setVisibility(View.GONE);
        }
        return vg;
    }

    @Override
    protected int getElementCount() {
        // The count comes from the hue data, not from the card list, so it never changes after
        // onCreate.
        return mHueChangerData.color_values.length;
    }

    @Override
    protected void customizeElement(int index) {
        View elem = mElements.get(index);
        ImageView image = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView text = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);

        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time; a card no longer in the list gives -1 and
                // the click is ignored.
                int index = mElements.indexOf(v);
                if (index != -1) {
                    Context context = getContext();
                    SharedPreferences prefs = Utils.getSharedPrefs(context);
                    Utils.sendHueToNative(index, prefs, context);
                    Analytics.tagEvent(
                            Analytics.Event.CLICK_HUE,
                            new Analytics.ParamValue(Analytics.Param.NAME, Integer.toString(index))
                    );
                    long timeNow = System.currentTimeMillis();
                    // Records the time of the last color change.
                    prefs.edit().putLong(getContext().getString(R.string.key_color_set_time), timeNow).apply();
                }
            }
        });

        if (image == null || text == null) {
            return;
        }

        if(mPreviewList == null) {
            // The drawable is found by name, so index 2 loads "hue2"; getIdentifier returns 0 when
            // no such drawable exists.
            int id = getContext().getResources().getIdentifier("hue" + index, "drawable", getContext().getPackageName());
            image.setImageResource(id);
        } else {
            // Background previews are loaded from their address, with the logo placeholder shown
            // meanwhile.
            Picasso.with(getContext()).load(mPreviewList[index]).placeholder(R.mipmap.logotme).into(image);
        }

        text.setText(mNameList[index]);
    }
}

/*
 * Shows a fixed first card holding a touch on/off switch, followed by one card for each item that
 * an ItemSelectedEvent delivers over EventBus. The switch writes the touch preference and enables
 * or disables every later card. When that preference key changes, the touch setting is forwarded
 * to native code. The "more" action is passed to the hosting activity when the activity implements
 * Listener.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;

import org.greenrobot.eventbus.Subscribe;

public class CustomizeManualParticle extends CustomizeFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener
{
    public interface Listener
    {
        public void onShowMoreParticles(CustomizeManualParticle caller);
    }

    /**
     * Set only in onActivityCreated, and only when the activity implements Listener; it stays null
     * otherwise.
     */
    private Listener mListener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The fragment receives events only between onAttach and onDetach, which keeps new cards
        // from being added while it is detached.
        org.greenrobot.eventbus.EventBus
                .getDefault().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        org.greenrobot.eventbus.EventBus
                .getDefault().unregister(this);
    }

    @Subscribe
    public void onItemSelectedEvent(ItemSelectedEvent event)
    {
        // The new card's position comes from getElementCount(), and mElements.get reads the holder
        // back right after addElement, so the two must agree on the next free index.
        final int elementIndex = getElementCount();
        addElement(elementIndex);
        View holder = mElements.get(elementIndex);
        ImageView image = Utils.castOrNull(holder.findViewById(R.id.card_image), ImageView.class);
        TextView text = Utils.castOrNull(holder.findViewById(R.id.card_text), TextView.class);
        // The thumbnail and name are applied only when both views exist; Picasso loads the
        // thumbnail URI into the image.
        if (null != image && null != text) {
            Picasso.with(image.getContext()).load(event.thumbnailUri).into(image);
            text.setText(event.name);
        }
    }

    @Override
    public void onDestroy()
    {
        // Only card 0 holds the GL preview, so only its renderer is destroyed; this requires
        // mElements to be non-empty.
        Utils.destroyRendererByReferrer(Utils.castOrNull(mElements.get(0).findViewById(R.id.card_preview), GLPreviewBase.class));
        super.onDestroy();
    }

    @Override
    protected View createElement(LayoutInflater inflater, ViewGroup parent, int index)
    {
        // Card 0 uses the toggle layout; every later card uses the base class layout.
        return index == 0 ? createElement(inflater, parent, index, R.layout.card_holder_toggle) : super.createElement(inflater, parent, index);
    }

    @Override
    protected void customizeElement(int index)
    {
        View holder = mElements.get(index);
        final ImageView imageView = Utils.castOrNull(holder.findViewById(R.id.card_image), ImageView.class);
        TextView text = Utils.castOrNull(holder.findViewById(R.id.card_text), TextView.class);

        if (index > 0) {
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // castOrNull yields null when the image view is missing or its drawable is not
                    // a BitmapDrawable.
                    BitmapDrawable drawable = Utils.castOrNull(null == imageView ? null : imageView.getDrawable(), BitmapDrawable.class);
                    if (null == drawable) {
                    }
                }
            });
        }

        switch (index)
        {
            case 0:
                // The touch preference defaults to true when it has never been saved.
                boolean enable = Utils.getSharedPrefs(getContext()).getBoolean(getContext().getResources().getString(R.string.key_touch), true);
                ViewGroup group = Utils.castOrNull(holder, ViewGroup.class);
                SwitchCompat sw = group != null ? Utils.castOrNull(group.findViewById(R.id.switch_btn), SwitchCompat.class) : null;
                if (sw != null)
                {
                    sw.setChecked(enable);
                    sw.setOnCheckedChangeListener(this);
                }
                GLPreviewBase preview = Utils.castOrNull(holder.findViewById(R.id.card_preview), GLPreviewBase.class);
                if (preview != null)
                {
                    // Real touch on the preview is turned off and fake touch is turned on, so the
                    // preview animates without taking user input.
                    preview.enableTouch(false);
                    preview.setFakeTouch(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onClickMore(View v)
    {
        if (null != mListener)
        {
            mListener.onShowMoreParticles(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The loop starts at 1, so the toggle card itself always stays enabled while the cards
        // after it follow the switch.
        for (int i = 1; i < mElements.size(); ++i)
            mElements.get(i).setEnabled(isChecked);
        GLPreviewBase preview = Utils.castOrNull(mElements.get(0).findViewById(R.id.card_preview), GLPreviewBase.class);
        if (preview != null)
        {
            preview.enableTouch(false);
            preview.setFakeTouch(true);
        }

        // apply() writes asynchronously; a listener registered on these preferences then sees
        // key_touch change.
        Utils.getSharedPrefs(getContext()).edit()
                .putBoolean(getContext().getResources().getString(R.string.key_touch), isChecked)
                .apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only a change to the touch key is forwarded to native code; other keys are ignored.
        if (key.compareTo(getContext().getResources().getString(R.string.key_touch)) == 0)
        {
            Utils.sendTouchToggleToNative(sharedPreferences, getContext());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Before this runs, mListener is null, and onClickMore does nothing until then.
        if (getActivity() instanceof Listener)
            mListener = (Listener) getActivity();
    }
}

/*
 * Shows a card list of wallpaper backgrounds and applies the one a user taps. Selections reach
 * onItemSelectedEvent through the EventBus while the fragment is attached, and onCreateView also
 * feeds up to two store backgrounds into it directly. Each selection either matches an existing
 * card by object or URL, or becomes a new card, and its event is recorded in the EventsCache file.
 * Tapping a card with a Background tag starts a Picasso download into the CallbackStateLoader, and
 * onLoaderStateChanged applies and saves the result. The built-in card applies its drawable at
 * once. When the hosting activity implements Listener, it is told when loading starts and ends and
 * when more wallpapers are asked for.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.SlideshowCachedImages;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;

/**
 * Customize wallpaper customizing UI
 */
public class CustomizeWallpaper extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener {


    /**
     * Falls back to 1 while mElements is null, so callers get a count even before the card list
     * exists.
     */
    @Override
    protected int getElementCount() {
        return mElements != null ? mElements.size() : 1;
    }


    /**
     * Implemented by the hosting activity and picked up in onActivityCreated; every call site
     * checks for null, so a host without it just gets no notifications.
     */
    public interface Listener {
        void onWallpaperLoading(boolean isLoading);

        void onShowMoreWallpapers(CustomizeWallpaper fragment);
    }

    /**
     * Records added ItemSelectedEvents in a file under the app cache dir and is created anew in
     * onCreateView; while its state is LOADING, autoApply clicks are held back.
     */
    protected EventsCache mEventsCache;
    protected static String mEventsCacheFileName = "CustomizeWallpaper.cache";

    /**
     * Maps a built-in card position to its drawable. Only position 0 exists and any other index
     * throws IllegalArgumentException, so customizeElement calls it only for case 0.
     */
    public static int getDefaultResId(int index) {
        switch (index) {
            case 0:
                return R.drawable.bg_1_bg_1024;
            default:
                throw new IllegalArgumentException("Index not valid: " + index);
        }
    }

    private Listener mListener;
    /**
     * The Background whose image is being downloaded; set on click before the download starts and
     * read when the loader reports SUCCESS.
     */
    Background mLoadingDataInfo;
    /**
     * Target that Picasso loads full backgrounds into. It is replaced after every finished, failed
     * or cancelled load, and a card click is ignored unless its state is READY.
     */
    CallbackStateLoader mLoaderBackground = new CallbackStateLoader(this);

    @Override
    public void onDestroy() {
        // Cancels a download still in progress when the fragment goes away.
        mLoaderBackground.cancel(getContext());
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so events posted while the fragment is
        // detached are not delivered here.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Cards tagged with an Integer position fail the cast below and are never matched, so only
     * cards added by this handler can be re-selected.
     */
    @Subscribe
    public void onItemSelectedEvent(final ItemSelectedEvent event) {
        // Taken before addElement, so it is both the index where a new card lands and the check
        // that the list actually grew.
        int elementCount = getElementCount();
        final Background eventData = Utils.castOrNull(event.data, Background.class);
        if (eventData == null || mElements == null) {
            return;
        }

        // move selected items at top of list
        for (int i = 0; i < elementCount; ++i) {
            final View elem = mElements.get(i);
            final Background tagBackground = Utils.castOrNull(elem.getTag(), Background.class);
            // Example: a store event whose Background has url U matches a card tagged with a
            // different Background object that also has url U, so no duplicate card is made.
            if (tagBackground == null || (eventData != tagBackground &&
                    !eventData.url.equals(tagBackground.url))) {
                continue;
            }

            moveElement(i, elementCount);
            // Events that arrive while the cache is LOADING only reorder or add cards and do not
            // click them.
            if (event.autoApply && mEventsCache.getState() != EventsCache.State.LOADING) {
                elem.callOnClick();
            }
            return;
        }

        // add new item to card view
        addElement(elementCount);
        // If addElement did not grow the list, the event is dropped without being shown or cached.
        if (elementCount < mElements.size()) {
            final View elem = mElements.get(elementCount);
            ImageView cardImage = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
            TextView cardText = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);

            final Button button = Utils.castOrNull(elem.findViewById(R.id.removeButton), Button.class);

            // Removing a card also drops its event from the cache file and its URL from the
            // slideshow config, undoing what the add did.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeElement(elem);
                    mEventsCache.remove(event);
                    mEventsCache.save();
                    GLSlideshowCachedConfig.removeUrl(getContext(), eventData.url, true);
                }
            });

            // Only PAGE_SEE_MORE cards get a visible remove button and join the slideshow URL
            // list; other cards keep the button as the layout defines it.
            if (event.group == CachedEvent.Group.PAGE_SEE_MORE) {
                button.setVisibility(View.VISIBLE);
                GLSlideshowCachedConfig.addUrl(getContext(), eventData.url, true);
            }

            Picasso.with(cardImage.getContext())
                    .load(event.thumbnailUri)
                    .placeholder(R.mipmap.logotme)
                    .into(cardImage);
            cardText.setText(event.name);
            // Replaces the position tag, so a click on this card takes the download branch in
            // customizeElement and later events can match it by URL.
            elem.setTag(event.data);
            mEventsCache.add(event);
            // Only PAGE_SEE_MORE additions save at once and prefetch the full image and every hue
            // preview into Picasso's cache; start-up events are written by the save in
            // onCreateView.
            if (event.group == CachedEvent.Group.PAGE_SEE_MORE) {
                mEventsCache.save();

                // cache background image
                Picasso.with(cardImage.getContext())
                        .load(eventData.url)
                        .fetch();

                for (Background.Hue hue : eventData.hueList)
                    Picasso.with(cardImage.getContext())
                            .load(hue.preview)
                            .fetch();
            }
            if (event.autoApply && mEventsCache.getState() != EventsCache.State.LOADING) {
                elem.callOnClick();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Bound to its file before settings are requested, because the settings callback adds
        // events to it.
        mEventsCache = new EventsCache(new File(getActivity().getCacheDir(), mEventsCacheFileName));
        final TmeAppCompatActivity activity = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);
        final Context context = getContext();
        // Settings arrive through a callback, which can run after this method has returned the
        // view.
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings data) {
                // Settings that arrive after the fragment was detached have no cards to fill.
                if (getContext() == null) {
                    return;
                }
                // Offline, only cached events are used, with LOAD_ALL. Online, store start-up
                // items are added first and then PAGE_SEE_MORE is passed to loadAndPost.
                if (context == null || Utils.isOffline(context)) {
                    mEventsCache.loadAndPost(Background.class, CachedEvent.Group.LOAD_ALL);
                } else {
                    CustomSettings settings = Utils.castOrNull(data, CustomSettings.class);
                    int bgListCount;
                    if (settings != null && settings.storeData != null && settings.storeData.bgList != null) {
                        // add default products
                        int bgListStartUpCount = 2;
                        if (settings.storeData.bgList.size() > bgListStartUpCount)
                            bgListCount = bgListStartUpCount;
                        else
                            bgListCount = settings.storeData.bgList.size();

                        for (int i = 0; i < bgListCount; i++) {
                            Background bgItem = settings.storeData.bgList.get(i);
                            // Called directly rather than through the EventBus, with autoApply
                            // false, so nothing is applied at start-up.
                            onItemSelectedEvent(new ItemSelectedEvent(
                                    Uri.parse(bgItem.preview),
                                    bgItem.name,
                                    bgItem,
                                    false,
                                    CachedEvent.Group.PAGE_START_UP
                            ));
                        }

                        // cache first background images
                        for (int i = 0; i < bgListCount; i++) {
                            Background bgItem = settings.storeData.bgList.get(i);
                            Picasso.with(getContext())
                                    .load(bgItem.url)
                                    .fetch();
                        }

                        // preload hue background images
                        for (int i = 0; i < bgListCount; i++) {
                            Background bgItem = settings.storeData.bgList.get(i);
                            for (Background.Hue hue : bgItem.hueList) {
                                Picasso.with(getContext())
                                        .load(hue.preview)
                                        .fetch();
                            }
                        }
                    }
                    mEventsCache.loadAndPost(Background.class, CachedEvent.Group.PAGE_SEE_MORE);
                    // Writes the start-up events added above, which were not saved as they were
                    // added.
                    mEventsCache.save();
                }
            }
        });
        return view;
    }

    @Override
    protected void customizeElement(final int position) {
        final View elem = mElements.get(position);
        final ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        final TextView cardText = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Background data = Utils.castOrNull(elem.getTag(), Background.class);
                final String name;
                if (data == null) {
                    // A store background still loading is stopped, so it can't replace this one.
                    mLoaderBackground.cancel(v.getContext());
                    // The built-in card is applied from the bitmap in its ImageView, so nothing is
                    // downloaded; obj is null here because the tag is not a Background.
                    final BitmapDrawable bitmapDrawable = Utils.castOrNull(imageView == null ? null : imageView.getDrawable(), BitmapDrawable.class);
                    if (bitmapDrawable != null) {
                        Background obj = Utils.castOrNull(elem.getTag(), Background.class);
                        Texture texture = LWPUtils.changeBackground(v.getContext(), bitmapDrawable, obj);
                        Utils.saveBackground(v.getContext(), elem.getTag(), texture);
                    }
                    // The analytics name is the tag text, for example "0" for the first built-in
                    // card.
                    name = elem.getTag() == null ? "0" : elem.getTag().toString();
                } else {
                    // Only one download runs at a time: taps during a load are ignored until
                    // onLoaderStateChanged swaps in a new loader.
                    if (mLoaderBackground.getState() != CallbackStateLoader.LoaderState.READY) {
                        return;
                    }
                    name = data.name;
                    mLoadingDataInfo = data;
                    if (mListener != null) {
                        mListener.onWallpaperLoading(true);
                    }
                    // Picasso delivers the bitmap to mLoaderBackground, and its state changes
                    // reach onLoaderStateChanged, which finishes the apply.
                    Picasso.with(v.getContext()).load(data.url).into(mLoaderBackground);
                }
                Analytics.tagEvent(Analytics.Event.CLICK_BACKGROUND, new Analytics.ParamValue(Analytics.Param.NAME, name));
                // Both branches record the time of the tap in the shared preferences under
                // key_background_set_time.
                long now = System.currentTimeMillis();
                Utils.getSharedPrefs(getContext())
                        .edit()
                        .putLong(getContext().getString(R.string.key_background_set_time), now)
                        .apply();
            }
        });
        // The tag is set only when both views are found, so a card missing either one keeps its
        // old tag.
        if (imageView != null && cardText != null) {
            switch (position) {
                case 0:
                    imageView.setImageResource(getDefaultResId(position));
                    cardText.setText(R.string.app_name);
                    break;
            }

            elem.setTag(position);
        }
    }

    @Override
    protected void onClickMore(View view) {
        if (mListener != null) {
            mListener.onShowMoreWallpapers(this);
        }
    }


    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState leaving, CallbackStateLoader.LoaderState entering) {
        if (entering == CallbackStateLoader.LoaderState.SUCCESS) {

            // A SUCCESS with no recorded Background has nothing to apply, so it is treated as an
            // illegal state.
            if (mLoadingDataInfo == null) {
                throw new IllegalStateException();
            }
            Context context = getContext();
            SharedPreferences sp = Utils.getSharedPrefs(context);
            int hue = Integer.valueOf(context.getResources().getString(R.string.hue_default));
            Utils.sendHueToNative(hue, sp, context);
            Texture texture = LWPUtils.changeBackground(
                    getContext(),
                    mLoaderBackground.getDrawable(getContext()),
                    mLoadingDataInfo
            );
            SlideshowCachedImages.saveToCache(mLoadingDataInfo.url, mLoaderBackground.getBitmap());
            Utils.saveBackground(getContext(), mLoadingDataInfo, texture);
            if (mListener != null) {
                mListener.onWallpaperLoading(false);
            }
            // The finished loader is not reused; the new one is what the next click's READY check
            // looks at.
            mLoaderBackground = new CallbackStateLoader(this);
        } else if (entering == CallbackStateLoader.LoaderState.FAILED ||
                entering == CallbackStateLoader.LoaderState.CANCELLED) {
            if (mListener != null) {
                mListener.onWallpaperLoading(false);
            }
            mLoaderBackground = new CallbackStateLoader(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onAttach; until then mListener is null and the calls to it are
        // skipped.
        if (getActivity() instanceof Listener) {
            mListener = (Listener) getActivity();
        }
    }
}

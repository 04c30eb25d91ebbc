/*
 * Lets the user pick a particle image set from a row of cards, load its images and hand them to
 * the native renderer, and sets the particle scale with a slider drawn in the preview. Cards
 * arrive through onItemSelectedEvent, either from EventBus posts or from the store list fetched in
 * onCreateView. Each card's tag holds its Particle, and the click handler reads it. A click starts
 * one CallbackStateLoader per image, and onLoaderStateChanged applies the set once every loader
 * has succeeded. mParticleLoaders and mLoadingDataInfo are shared between the click handler and
 * that callback.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSystem;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLWidgets.GLWidgetSlider;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.Subscribe;

public class CustomizeAutoParticle extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener {
    public interface Listener {
        void onAutoParticleLoading(boolean isLoading);
        void onShowMoreAutoParticles(CustomizeAutoParticle frag);
    }

    /**
     * Name of the file, kept in the activity's cache directory, that stores the events behind the
     * cards.
     */
    protected static String mEventsCacheFileName = "CustomizeAutoParticle.cache";
    protected EventsCache mEventsCache;
    /**
     * Non-null only while a set is loading, with one loader per image of mLoadingDataInfo; the
     * click handler treats it as a busy flag, and both the success and the failure paths reset it
     * to null.
     */
    CallbackStateLoader[] mParticleLoaders = null;
    /**
     * The particle whose images are loading; it is saved with the unified textures once the last
     * loader succeeds.
     */
    Particle mLoadingDataInfo;
    protected GLSystem mParticleSizeSlider;

    /**
     * A GL slider drawn inside the preview that drives the native particle scale.
     */
    protected class GLParticleSizeWidgetSlider extends GLWidgetSlider
    {
        public GLParticleSizeWidgetSlider(int engineID_, GL2VarPool globalVarPool_, Context context_) {
            super(engineID_, globalVarPool_, context_);
            // The scale runs from half to one and a half times; the slider starts at the scale the
            // native side already holds.
            setRange(0.5f,1.5f);
            setValue(Native.getParticleScale());
        }

        @Override
        public void update(GL10 gl, float dt) {
            super.update(gl, dt);
            // The value is pushed to the native side on every frame, so dragging changes the scale
            // at once, with no separate change callback.
            Native.setParticleScale(getValue());
        }
    };

    private Listener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is optional; if the activity doesn't implement it, loading and "more"
        // notices are skipped.
        if(getActivity() instanceof Listener) {
            mListener = (CustomizeAutoParticle.Listener) getActivity();
        }
    }

    /**
     * Only index 0, the built-in default card, has a resource; any other index throws.
     */
    public static int getDefaultResId(int index) {
        switch(index) {
            default: throw new IllegalArgumentException("Index not valid: " + index);
            case 0: return R.drawable.auto_res_star_1_file;
        }
    }

    @Override
    protected int getElementCount()
    {
        // Before the cards exist this returns 1, so the base class builds only the default card
        // and the rest are added as events arrive.
        return (mElements != null) ? mElements.size() : 1;
    }

    @Override
    public void onDestroy() {
        // Loads still running are cancelled before the base class drops the card list.
        if(mParticleLoaders != null) {
            Context context = getContext();
            for (CallbackStateLoader pl : mParticleLoaders) {
                pl.cancel(context);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach limits ItemSelectedEvent delivery to the
        // time the fragment is attached.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Clears the activity's loading state, since a load cut short by detaching would otherwise
        // leave it on.
        if(mListener != null) {
            mListener.onAutoParticleLoading(false);
        }
    }

    @Subscribe
    public void onItemSelectedEvent(ItemSelectedEvent evt) {
        // The count is taken before any card is added, so it is also the index one past the last
        // card, the end that both the move and the append target.
        final int CARD_COUNT = getElementCount();

        // Events whose data is not a Particle, and events that arrive before the cards exist, are
        // ignored.
        Particle data = Utils.castOrNull(evt.data, Particle.class);
        if (data == null || mElements == null) {
            return;
        }

        for (int i = 0; i < CARD_COUNT; i++) {
            View elem = mElements.get(i);
            Particle elemData = Utils.castOrNull(elem.getTag(), Particle.class);
            // A card matches if it holds the same Particle object or one with an equal preview
            // string; a match is moved to the end rather than added a second time.
            if (elemData == null || (data != elemData && !data.preview.equals(elemData.preview))) {
                continue;
            }
            // Found, reorder
            moveElement(i, CARD_COUNT);
            if (evt.autoApply && mEventsCache.getState() != EventsCache.State.LOADING) {
                // Not from startup
                elem.callOnClick();
            }
            return;
        }

        // With no match, a new card is appended at the end; addElement also runs customizeElement
        // on it, which sets its click handler and background.
        addElement(CARD_COUNT);
        View elem = mElements.get(CARD_COUNT);
        ImageView image = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView text = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        if (image == null || text == null) {
            return;
        }

        // The thumbnail shows the logo placeholder until it loads.
        Picasso.with(image.getContext())
                .load(evt.thumbnailUri)
                .placeholder(R.mipmap.logotme)
                .into(image);

        // Each new card's event is added to the cache, but the file is written here only for
        // see-more events; start-up presets are written by the save in onCreateView.
        mEventsCache.add(evt);
        if (evt.group == CachedEvent.Group.PAGE_SEE_MORE) {
            mEventsCache.save();
        }

        // Picasso's fetch warms its cache with every image of the set, so a later click loads them
        // faster.
        for(String previewFileName : data.imageList) {
            Picasso.with(image.getContext()).load(previewFileName).fetch();
        }

        text.setText(evt.name);
        // The tag is what the click handler reads, so it has to be set before the automatic click
        // below.
        elem.setTag(evt.data);
        if (evt.autoApply && mEventsCache.getState() != EventsCache.State.LOADING) {
            // Not from startup
            elem.callOnClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TmeAppCompatActivity activity = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);

        // Setup cache
        mEventsCache = new EventsCache(new File(getActivity().getCacheDir(), mEventsCacheFileName));

        // Setup presets from cache or online
        final Context context = getContext();
        // The fragment's activity is cast to TmeAppCompatActivity to fetch the custom settings;
        // the cards are filled in this callback.
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                // Settings that arrive after the fragment was detached have no cards to fill.
                if (getContext() == null) {
                    return;
                }
                // A missing context counts as offline, so only the cache is used.
                boolean offline = (context != null) ? Utils.isOffline(context) : true;
                if (offline) {
                    // Offline, load cache
                    mEventsCache.loadAndPost(Particle.class, CachedEvent.Group.LOAD_ALL);
                } else {
                    // Online, update cache
                    CustomSettings cs = Utils.castOrNull(result, CustomSettings.class);
                    // Add at most two "auto" presets from the store
                    int countLeft = 2;
                    // Any missing level of the store data skips the store presets, and only the
                    // cached see-more events are loaded.
                    if (cs != null && cs.storeData != null && cs.storeData.particleList != null) {
                        for (int i = 0; i < cs.storeData.particleList.size(); ++i) {
                            Particle p = cs.storeData.particleList.get(i);
                            // The type matches whatever its case; for types [auto, static, auto,
                            // auto], indices 0 and 2 are added, countLeft reaches 0 and the loop
                            // stops before index 3.
                            if ("auto".equalsIgnoreCase(p.typeName)) {
                                Uri previewUri = Uri.parse(p.preview);
                                // autoApply is false, so these presets become cards without being
                                // applied.
                                onItemSelectedEvent(new ItemSelectedEvent(previewUri, p.name, p, false, CachedEvent.Group.PAGE_START_UP));
                                --countLeft;
                                if (countLeft <= 0) {
                                    break;
                                }
                            }
                        }
                    }
                    // Cached see-more events are loaded after the store presets, and the cache is
                    // then written.
                    mEventsCache.loadAndPost(Particle.class, CachedEvent.Group.PAGE_SEE_MORE);
                    mEventsCache.save();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The slider is attached only while the preview fragment is present and has a GL preview.
        Fragment f = getFragmentManager().findFragmentByTag(PreviewFragment.FRAGMENT_TAG);
        if(f instanceof PreviewFragment)
        {
            GLPreviewBase p = ((PreviewFragment) f).getPreview();

            if(p != null)
            {
                // A new slider is made on each resume, bound to the preview's engine and variable
                // pool, and onPause removes it.
                mParticleSizeSlider = new GLParticleSizeWidgetSlider(p.getEngineId(),p.getGlobalVarPool() , getContext());
                p.addSystem(mParticleSizeSlider);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = Utils.getSharedPrefs(getContext());
        // The current scale is stored on every pause, whether or not a slider was attached.
        prefs.edit().putFloat(getContext().getString(R.string.key_particle_scale_id), Native.getParticleScale()).apply();

        // The slider kept from onResume is detached from the preview so it stops drawing and
        // pushing its value.
        if(mParticleSizeSlider != null) {
            Fragment f = getFragmentManager().findFragmentByTag(PreviewFragment.FRAGMENT_TAG);

            if (f instanceof PreviewFragment) {
                GLPreviewBase p = ((PreviewFragment) f).getPreview();

                if (p != null) {
                    p.removeSystem(mParticleSizeSlider);
                }
            }
        }
    }

    @Override
    protected void customizeElement(final int index) {
        final View elem = mElements.get(index);
        ImageView image = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView text = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        // The handler reads the tag at click time, so a card tagged after this call, as in
        // onItemSelectedEvent, still applies the right particle.
        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Particle loading = Utils.castOrNull(elem.getTag(), Particle.class);
                if(loading != null) {
                    // A single load runs at a time; the array stays non-null until every image has
                    // succeeded or one has failed.
                    if (mParticleLoaders != null) {
                        // Already loading
                        return;
                    }
                    int count = loading.imageList.size();
                    // The loaders are made before any load starts, so a callback from the first
                    // load already sees the whole array.
                    mParticleLoaders = new CallbackStateLoader[count];
                    for (int i = 0; i < mParticleLoaders.length; ++i) {
                        mParticleLoaders[i] = new CallbackStateLoader(CustomizeAutoParticle.this);
                    }

                    mLoadingDataInfo = loading;
                    if (mListener != null) {
                        mListener.onAutoParticleLoading(true);
                    }

                    for (int i = 0; i < count; ++i) {
                        // Each loader is the target of one image load and reports its state to
                        // onLoaderStateChanged.
                        Picasso.with(getContext()).load(loading.imageList.get(i)).into(mParticleLoaders[i]);
                    }
                }
                else {
                    // A card with no particle tag, such as the default card, restores the built-in
                    // particle images; a set still loading is dropped, so it can't replace them.
                    if (mParticleLoaders != null) {
                        for (CallbackStateLoader l : mParticleLoaders) {
                            l.cancel(getContext());
                        }
                    }
                    Utils.restoreUnifiedParticleImages(getContext());
                }
                // Both branches record when the shape set was changed; a click ignored while
                // loading returns before this point.
                SharedPreferences prefs = Utils.getSharedPrefs(getContext());
                long timeNow = System.currentTimeMillis();
                prefs.edit().putLong(getContext().getString(R.string.key_shape_set_time), timeNow).apply();
            }
        });
        if (image == null || text == null) {
            return;
        }


        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (Utils.getCurrentBackgroundObject() != null) {
            // The card's background is the current background's preview, so the card shows how the
            // particle looks on it.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable d = new BitmapDrawable(image.getResources(), bitmap);
                    // setBackground exists from Jelly Bean on, so older releases use
                    // setBackgroundDrawable.
                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        image.setBackgroundDrawable(d);
                    } else {
                        image.setBackground(d);
                    }
                    // Clearing the tag frees the target once the load is done.
                    image.setTag(null);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    image.setTag(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso keeps only a weak reference to a Target, so the view's tag holds the strong
            // reference that keeps it alive until the load ends.
            image.setTag(target);
            Picasso.with(image.getContext()).load(Utils.getCurrentBackgroundObject().preview).into(target);
        } else {
            // With no current background, the cards use the built-in background image.
            image.setBackgroundResource(R.drawable.bg_1_bg_1024);
        }

        // Only the first card gets the built-in particle image and the app name; cards added later
        // get theirs from onItemSelectedEvent.
        switch(index) {
            default: break;
            case 0:
                image.setImageResource(getDefaultResId(index));
                text.setText(R.string.app_name);
                break;
        }
    }

    @Override
    protected void onClickMore(View v) {
        if(mListener != null) {
            mListener.onShowMoreAutoParticles(this);
        }
    }

    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState oldState, CallbackStateLoader.LoaderState newState) {
        // Each success from a single loader calls this method, but the set is applied only after
        // all of them have succeeded.
        if(newState == CallbackStateLoader.LoaderState.SUCCESS) {
            if(mLoadingDataInfo == null) {
                throw new IllegalStateException();
            }

            // With three images, the first two successes return here because a loader is still
            // pending; the third goes on to apply the set.
            for(CallbackStateLoader l : mParticleLoaders) {
                if(l.getState() != CallbackStateLoader.LoaderState.SUCCESS) {
                    return;
                }
            }

            Context context = getContext();
            // The array is in the order of imageList, since loader i loaded image i.
            BitmapDrawable [] particleImages = new BitmapDrawable[mParticleLoaders.length];
            for(int i=0; i< mParticleLoaders.length; ++i) {
                particleImages[i] = mParticleLoaders[i].getDrawable(context);
            }

            // The images are merged into unified textures and saved together with the particle
            // that produced them.
            Texture unified[] = Utils.changeUnifiedParticleImages(particleImages);
            Utils.saveUnifiedParticles(context, mLoadingDataInfo, unified);

            if(mListener != null) {
                mListener.onAutoParticleLoading(false);
            }
            // Clearing the array ends the busy state, so the next click can start a load.
            mParticleLoaders = null;
        } else if((newState == CallbackStateLoader.LoaderState.FAILED ||
                   newState == CallbackStateLoader.LoaderState.CANCELLED) && mParticleLoaders != null) {
            // The set is dropped and its other loads cancelled, so the next tap loads anew.
            CallbackStateLoader[] dropped = mParticleLoaders;
            // The field is nulled before the loop, so any CANCELLED callback that these cancels
            // raise finds it null and does nothing.
            mParticleLoaders = null;
            for (CallbackStateLoader l : dropped) {
                l.cancel(getContext());
            }
            if (mListener != null) {
                mListener.onAutoParticleLoading(false);
            }
        }
    }
}

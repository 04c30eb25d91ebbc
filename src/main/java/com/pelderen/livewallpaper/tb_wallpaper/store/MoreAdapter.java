/*
 * Fills a RecyclerView with theme thumbnails mixed with native ad slots. setItems stores a list of
 * PreviewItem and NativeItem objects, getItemViewType picks THUMBNAIL or NATIVE from each entry's
 * class, and onCreateViewHolder and onBindViewHolder inflate and fill the matching layout. The
 * three onNatives methods push one shared loading, error or ad-ready state into every NativeItem
 * currently held and refresh those rows, so they should be called after setItems; NativeItems
 * added later start hidden until the next such call. Clicks on a thumbnail or on a promoted theme
 * go to the listener set with setOnItemClickListener.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelderen.livewallpaper.tb_wallpaper.NativeViewHolder;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for the {@link RecyclerView} used to show the list of available themes.
 * Supports native ads.
 */
public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int THUMBNAIL = 0;
    public static final int NATIVE = 1;

    /**
     * Holds only PreviewItem or NativeItem objects, which setItems checks; the view type and the
     * casts in onBindViewHolder rely on this.
     */
    private final List<Object> mItems = new ArrayList<>();
    private OnItemClickedListener mOnItemClickListener = null;

    public static class PreviewItem {
        public final String title;
        public final String previewUrl;
        public final String backgroundUrl;
        /**
         * Not read by the adapter; callers get it back through the item passed to onItemClick.
         */
        public final Serializable data;

        public PreviewItem(String title, String previewUrl, String backgroundUrl, Serializable data) {
            this.title = title;
            this.previewUrl = previewUrl;
            this.backgroundUrl = backgroundUrl;
            this.data = data;
        }
    }

    public static class NativeItem{
        /**
         * Promoted theme shown in place of the ad when ad loading failed; when it is null, the
         * slot stays hidden on error.
         */
        private PromotedThemesResponse placeholder;

        private NativeAd nativeAd;
        /**
         * Written only by onNativesStateChanged. bindNativeViewHolder checks for an ad first, then
         * the loading flag, then the error placeholder.
         */
        private boolean loading;
        private boolean error;

        public NativeItem(PromotedThemesResponse placeholder) {
            this.placeholder = placeholder;
        }
    }

    /// View Holder Definition
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView image;

        public ViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.card_text);
            image = (ImageView)view.findViewById(R.id.card_image);
        }
    }

    /**
     * Sets the items of this adapter.
     * The elements of the list must be {@link PreviewItem} or {@link NativeItem}.
     */
    public void setItems(List<Object> elements) {
        // A null list just empties the adapter. An element of another type throws
        // IllegalArgumentException after the earlier elements were already added and before
        // notifyDataSetChanged runs.
        mItems.clear();
        if (elements != null) {
            for (Object element : elements) {
                if (!(element instanceof PreviewItem) && !(element instanceof NativeItem)) {
                    throw new IllegalArgumentException();
                }
                mItems.add(element);
            }
        }
        notifyDataSetChanged();
    }

    public void onNativesLoadingStarted() {
        // Marks every NativeItem as loading and drops any ad it held.
        onNativesStateChanged(null, true, false);
    }

    public void onNativesLoadingError() {
        // Marks every NativeItem as failed, which shows its promoted placeholder if it has one.
        onNativesStateChanged(null, false, true);
    }

    public void onNativesLoadingFinished(NativeAdsManager nativeAdsManager) {
        // Clears both flags, and gives each NativeItem an ad from the manager when the manager has
        // at least one unique ad.
        onNativesStateChanged(nativeAdsManager, false, false);
    }

    interface OnItemClickedListener {
        /**
         * viewType tells which kind of row was tapped; item is the PreviewItem bound to it.
         */
        void onItemClick(int viewType, Object item, RecyclerView.ViewHolder vh);
        void onPromotedThemeClicked(PromotedThemesResponse placeholder);
    }


    public void setOnItemClickListener(OnItemClickedListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than THUMBNAIL or NATIVE, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case THUMBNAIL: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_more_screen, parent, false);
                holder = new ViewHolder(view);
                break;
            }
            case NATIVE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_facebook_native, parent, false);
                holder = new NativeViewHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts match the holders made in onCreateViewHolder for the same view type.
        switch (getItemViewType(position)) {
            case THUMBNAIL:
                bindThumbnailViewHolder((ViewHolder)holder, (PreviewItem)mItems.get(position));
                break;
            case NATIVE:
                bindNativeViewHolder((NativeViewHolder)holder, (NativeItem) mItems.get(position));
                break;
            default:
                throw new RuntimeException();
        }
    }

    private void bindThumbnailViewHolder(final ViewHolder holder, final PreviewItem item) {
        holder.title.setText(item.title);

        // --- Load Preview Image onto the view ---
        Picasso.with(holder.itemView.getContext())
                .load(item.previewUrl)
            .into(holder.image);

        // Cancel a background load still running for the item this recycled view showed before.
        if (holder.image.getTag() instanceof Target) {
            Picasso.with(holder.itemView.getContext()).cancelRequest((Target) holder.image.getTag());
        }

        // Without a background URL, the view's background is cleared so a recycled view does not
        // keep the previous item's image; the pre-JELLY_BEAN branch uses the older method.
        if (item.backgroundUrl == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                holder.image.setBackgroundDrawable(null);
            } else {
                holder.image.setBackground(null);
            }
        } else {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Clears the tag when the load ends either way, so a tag that is still a Target marks
            // a load in progress for the cancel check above.
            Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    holder.image.setTag(null);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // The loaded bitmap becomes the background, drawn behind the preview loaded
                    // into the same view.
                    BitmapDrawable drawable = new BitmapDrawable(holder.image.getResources(), bitmap);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        holder.image.setBackgroundDrawable(drawable);
                    } else {
                        holder.image.setBackground(drawable);
                    }

                    holder.image.setTag(null);
                }
            };

            // Store the reference to target so it doesn't
            // get garbage collected, otherwise the listener will never be called.
            holder.image.setTag(target);

            Picasso.with(holder.itemView.getContext())
                        .load(item.backgroundUrl)
            .into(target);
        }

        // Set on every bind so the listener reports the item now shown by this recycled holder;
        // nothing is reported while no listener is set.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(THUMBNAIL, item, holder);
                }
            }
        });
    }

    private void bindNativeViewHolder(NativeViewHolder holder, final NativeItem item) {
        // Everything starts hidden, so a NativeItem with no ad, not loading and without an error
        // placeholder shows an empty row.
        holder.adRoot.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.placeHolder.setVisibility(View.GONE);

        if (item.nativeAd != null) {

            // real ad

            NativeAd ad = item.nativeAd;

            holder.adRoot.setVisibility(View.VISIBLE);
            // A holder that showed a promoted theme had these hidden.
            holder.adChoicesContainer.setVisibility(View.VISIBLE);
            holder.adSubtitle.setVisibility(View.VISIBLE);
            holder.adMedia.setVisibility(View.VISIBLE);

            // Replaces the AdChoicesView of an earlier bind.
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(new AdChoicesView(holder.itemView.getContext(), ad));
            holder.adMedia.setNativeAd(ad);
            holder.adCallToAction.setText(ad.getAdCallToAction());
            holder.adTitle.setText(ad.getAdTitle());
            holder.adSubtitle.setText(ad.getAdSubtitle());
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adIcon);
            // Only the media view and the call-to-action button are registered as clickable ad
            // views, tied to the whole row.
            ad.registerViewForInteraction(holder.itemView, Arrays.asList(new View[]{holder.adMedia, holder.adCallToAction}));

        } else if(item.loading){

            // loading ad

            holder.progressBar.setVisibility(View.VISIBLE);

        } else if(item.error && item.placeholder != null){

            // error ad

            holder.placeHolder.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the space of the hidden ad parts, so the row keeps
            // the ad's layout while showing the promoted theme.
            holder.adRoot.setVisibility(View.VISIBLE);
            holder.adChoicesContainer.setVisibility(View.INVISIBLE);
            holder.adSubtitle.setVisibility(View.INVISIBLE);
            holder.adMedia.setVisibility(View.INVISIBLE);

            View.OnClickListener promotedThemeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the promoted theme to the listener; the placeholder image and the
                    // call-to-action button share this handler.
                    mOnItemClickListener.onPromotedThemeClicked(item.placeholder);
                }
            };

            holder.adCallToAction.setOnClickListener(promotedThemeClickListener);
            holder.adCallToAction.setText(R.string.promoted_item_call_to_action);


            holder.placeHolder.setOnClickListener(promotedThemeClickListener);

            Picasso.with(holder.itemView.getContext())
                .load(item.placeholder.preview_image)
            .into(holder.placeHolder);

            Picasso.with(holder.itemView.getContext())
                .load(item.placeholder.theme_icon)
            .into(holder.adIcon);

            holder.adTitle.setText(item.placeholder.theme_name);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        // Anything that is not a PreviewItem counts as NATIVE, which setItems makes the same as
        // NativeItem.
        return item instanceof PreviewItem ? THUMBNAIL : NATIVE;
    }

    /**
     * Applies one state to every NativeItem and collects their positions. nativeAd is reset first
     * so stale ads vanish on loading or error. With three native slots and a manager holding ads,
     * nextNativeAd is called three times, once per slot in list order.
     */
    private void onNativesStateChanged(NativeAdsManager nativeAdsManager, boolean loading, boolean error) {
        List<Integer> updates = new ArrayList<>();

        for (int i = 0; i < mItems.size(); ++i) {
            if (mItems.get(i) instanceof NativeItem) {
                NativeItem item = (NativeItem)mItems.get(i);
                item.loading = loading;
                item.error = error;
                item.nativeAd = null;
                if (nativeAdsManager != null && nativeAdsManager.getUniqueNativeAdCount() > 0) {
                    item.nativeAd = nativeAdsManager.nextNativeAd();
                }
                updates.add(i);
            }
        }

        // Refreshes each changed position separately, leaving thumbnail rows untouched.
        for (int i : updates) {
            notifyItemChanged(i);
        }
    }
}

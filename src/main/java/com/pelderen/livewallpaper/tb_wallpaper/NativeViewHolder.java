/*
 * Holds the views of one native-ad row in the other-apps list. The ad views are looked up inside
 * the ad_content container, while the progress bar and placeholder image come from the row itself,
 * so the adapter can hide the whole ad block and still show either of them.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.MediaView;

public class NativeViewHolder extends RecyclerView.ViewHolder {

    public final ViewGroup adRoot;
    public final MediaView adMedia;
    public final ImageView adIcon;
    public final TextView adTitle;
    public final TextView adSubtitle;
    public final Button adCallToAction;
    public final ViewGroup adChoicesContainer;

    public final ProgressBar progressBar;
    public final ImageView placeHolder;

    public NativeViewHolder(View itemView) {
        super(itemView);
        // The layout must contain ad_content, because every ad view below is looked up through it.
        adRoot = (ViewGroup) itemView.findViewById(R.id.ad_content);
        adMedia = (MediaView) adRoot.findViewById(R.id.tme_fb_native_media);
        adIcon = (ImageView) adRoot.findViewById(R.id.tme_fb_native_icon);
        adTitle = (TextView) adRoot.findViewById(R.id.tme_fb_native_title);
        adSubtitle = (TextView) adRoot.findViewById(R.id.tme_fb_native_subtitle);
        adCallToAction = (Button) adRoot.findViewById(R.id.tme_fb_native_call_to_action);
        adChoicesContainer = (ViewGroup) adRoot.findViewById(R.id.tme_fb_native_ad_choices_container);

        // Looked up on itemView, outside adRoot, so these stay visible while adRoot is GONE.
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        placeHolder = (ImageView) itemView.findViewById(R.id.placeholder);
    }
}

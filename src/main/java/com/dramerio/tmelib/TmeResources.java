package com.dramerio.tmelib;

/**
 * The library's resource ids that its internal classes look up.
 */
public class TmeResources {
    /**
     * Each constant copies the R id of the same name, so renaming or removing a resource breaks
     * compilation here.
     */
    public static class ViewIds {
        public static final int tme_fb_native_root = R.id.tme_fb_native_root;
        public static final int tme_fb_native_icon = R.id.tme_fb_native_icon;
        public static final int tme_fb_native_title = R.id.tme_fb_native_title;
        public static final int tme_fb_native_subtitle = R.id.tme_fb_native_subtitle;
        public static final int tme_fb_native_content = R.id.tme_fb_native_content;
        public static final int tme_fb_native_call_to_action = R.id.tme_fb_native_call_to_action;
        public static final int tme_fb_native_media = R.id.tme_fb_native_media;
        public static final int tme_fb_native_ad_choices_container = R.id.tme_fb_native_ad_choices_container;
        public static final int adicon = R.id.adicon;
        public static final int title = R.id.title;
        public static final int subtitle = R.id.subtitle;
        public static final int main = R.id.main;
        public static final int button = R.id.button;
        public static final int dismissAd = R.id.dismissAd;
        public static final int carousel_view = R.id.carousel_view;
        public static final int flip_stack_view = R.id.flip_stack_view;
        public static final int iv_close = R.id.iv_close;
        public static final int cover_image = R.id.cover_image;
        public static final int mediaView = R.id.mediaView;
        public static final int coverimage = R.id.coverimage;
        public static final int close = R.id.close;
    }

    /**
     * Layouts the internal interstitial classes inflate. Each must exist among the library's
     * layout resources.
     */
    public static class LayoutIds {
        public static final int activity_custom_interstitial_carousel = R.layout.activity_custom_interstitial_carousel;
        public static final int carousel_item = R.layout.carousel_item;
        public static final int activity_custom_interstitial_stack = R.layout.activity_custom_interstitial_stack;
        public static final int stack_item = R.layout.stack_item;
        public static final int tme_ads_interstitial_layout = R.layout.tme_ads_interstitial_layout;
    }

    /**
     * This is a dimension resource id, not a pixel size; resolve it through Resources before use.
     */
    public static class DimenIds {
        public static final int carousel_margin = R.dimen.carousel_margin;
    }
}

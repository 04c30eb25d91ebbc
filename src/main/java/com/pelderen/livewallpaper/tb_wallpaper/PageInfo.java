/*
 * Describes one step of the customize pager: the button that selects it, the fragment class shown,
 * the container it goes into, the interstitial location, the footer text and the analytics event
 * logged on reaching it. It holds data only, filled through the full constructor or the setters.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.pelderen.livewallpaper.analytics.Analytics;

public class PageInfo {

    /**
     * The id of the button that selects this page, as used by PagerFragment.
     */
    private int resId;
    private Class<?> fragmentClass;
    /**
     * The id of the container view the page's fragment is placed into.
     */
    private int destination;
    private String interstitialLocation;
    /**
     * The footer string resource id, which also serves as the key that PagerFragment.onResume
     * matches to restore a selected page.
     */
    private int footerTextId;
    private Analytics.Event analyticsEvent;

    /**
     * Leaves ids at 0 and references null until the setters are called.
     */
    public PageInfo() {

    }

    public PageInfo(int resId, Class<?> fragment, int destination, String location, int txtId, Analytics.Event analyticsEvent) {
        this.resId = resId;
        this.fragmentClass = fragment;
        this.destination = destination;
        this.interstitialLocation = location;
        this.footerTextId = txtId;
        this.analyticsEvent = analyticsEvent;
    }

    public int getResId() {
        return resId;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getDestination() {
        return destination;
    }

    public String getInterstitialLocation() {
        return interstitialLocation;
    }

    public int getFooterTextId() {
        return footerTextId;
    }

    public Analytics.Event getAnalyticsEvent() {
        return analyticsEvent;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public void setInterstitialLocation(String interstitialLocation) {
        this.interstitialLocation = interstitialLocation;
    }

    public void setFooterTextId(int footerTextId) {
        this.footerTextId = footerTextId;
    }

    public void setAnalyticsEvent(Analytics.Event analyticsEvent) {
        this.analyticsEvent = analyticsEvent;
    }
}

/*
 * Carries the thumbnail, name, serializable payload and auto-apply flag of a selected item as a
 * cached event tagged with a group, with value equality over those fields within the same group.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events;

import android.net.Uri;
import android.text.TextUtils;

import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;

import java.io.Serializable;

/**
 * Event used to inform on items clicked
 *
 */
public class ItemSelectedEvent extends CachedEvent {

    public final Uri thumbnailUri;
    public final String name;
    public final Serializable data;
    public final boolean autoApply;

    /**
     * Shorter form that always sets autoApply to true.
     */
    public ItemSelectedEvent(Uri thumbnailUri, String name, Serializable data, Group group) {
        super(group);
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.data = data;
        this.autoApply = true;
    }

    public ItemSelectedEvent(Uri thumbnailUri, String name, Serializable data, boolean autoApply, Group group) {
        super(group);
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.data = data;
        this.autoApply = autoApply;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality first requires the same group; data must be non-null or this throws.
        if (obj instanceof CachedEvent && ((CachedEvent) obj).group == group) {
            if (this == obj) {
                return true;
            } else if ( obj instanceof  ItemSelectedEvent) {
                ItemSelectedEvent event = (ItemSelectedEvent) obj;
                // The URI is compared by calling its own equals, so thumbnailUri must be non-null
                // here, while two null names still match through TextUtils.equals.
                if (this.thumbnailUri.equals(event.thumbnailUri) &&
                TextUtils.equals(this.name, event.name) &&
                this.autoApply == event.autoApply &&
                this.data.equals(event.data)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the URI, so events that are equal share a hash, and events that differ only
        // in name, data or flag collide.
        return thumbnailUri.hashCode();
    }
}

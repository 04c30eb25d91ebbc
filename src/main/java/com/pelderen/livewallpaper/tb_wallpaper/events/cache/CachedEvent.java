/*
 * Base event holding a Group tag that is set once at construction and compared by subclasses in
 * equality.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

public class CachedEvent {

    public enum Group {
        PAGE_START_UP,
        PAGE_SEE_MORE,
        LOAD_ALL
    }

    public final Group group;

    public CachedEvent(Group group) {
        this.group = group;
    }


}

package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

import android.content.Context;
import android.net.Uri;

import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventsCacheTest extends AppTest {

    /**
     * EventBus only delivers to public subscriber methods.
     */
    public static class Receiver {
        final List<String> received = new ArrayList<>();
        EventsCache cache;

        @Subscribe
        public void onItemSelected(ItemSelectedEvent event) {
            // The cache state is recorded at delivery, which shows that events are posted while it
            // is still LOADING.
            received.add(event.name + " " + event.thumbnailUri + " " + ((Background) event.data).url
                    + " " + event.autoApply + " " + event.group + " " + cache.getState());
        }
    }

    @Test
    public void savedEventsReplayByDataClassAndGroup() {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "events.cache");
        EventsCache cache = new EventsCache(file);
        cache.add(event("forest", new Background(), false, CachedEvent.Group.PAGE_START_UP));
        cache.add(event("ocean", new Background(), true, CachedEvent.Group.PAGE_SEE_MORE));
        cache.add(event("leaf", new Particle(), true, CachedEvent.Group.PAGE_START_UP));
        // The events are written to the file here, so a new cache on the same file sees them.
        cache.save();

        Receiver receiver = new Receiver();
        receiver.cache = new EventsCache(file); // the next start
        EventBus.getDefault().register(receiver);
        // Only forest matches: leaf carries Particle data, and ocean is in another group.
        receiver.cache.loadAndPost(Background.class, CachedEvent.Group.PAGE_START_UP);
        assertEquals(Arrays.asList("forest thumb://forest url-forest false PAGE_START_UP LOADING"), receiver.received);
        // The cache is READY once posting is done.
        assertEquals(EventsCache.State.READY, receiver.cache.getState());

        receiver.received.clear();
        // LOAD_ALL drops the group filter but keeps the data class filter, so two events, not
        // three.
        receiver.cache.loadAndPost(Background.class, CachedEvent.Group.LOAD_ALL);
        assertEquals(2, receiver.received.size());
        // Events are posted in the order they were added.
        assertTrue(receiver.received.get(1).startsWith("ocean thumb://ocean url-ocean true PAGE_SEE_MORE"));

        receiver.received.clear();
        // A missing cache file posts nothing and does not throw.
        new EventsCache(new File(context.getFilesDir(), "none.cache")).loadAndPost(Background.class, CachedEvent.Group.LOAD_ALL);
        assertTrue(receiver.received.isEmpty());
    }

    private static ItemSelectedEvent event(String name, Serializable data, boolean autoApply, CachedEvent.Group group) {
        // Only Background data carries a url; Particle data is passed unchanged.
        if (data instanceof Background) {
            ((Background) data).url = "url-" + name;
        }
        return new ItemSelectedEvent(Uri.parse("thumb://" + name), name, data, autoApply, group);
    }
}

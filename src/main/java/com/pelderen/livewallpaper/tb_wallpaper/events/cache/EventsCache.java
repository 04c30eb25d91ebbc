package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

import android.net.Uri;

import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected-item events of a screen in a file so that they can be replayed on the next
 * start. The events added since creation are what save writes; loadAndPost replays the saved ones
 * on the default EventBus, in state LOADING while it does.
 */
public class EventsCache {

    public enum State {
        READY,
        LOADING
    }

    /**
     * The saved form of an ItemSelectedEvent (its Uri is not Serializable).
     */
    protected static class Entry implements Serializable {
        /**
         * Kept as a string and parsed back with Uri.parse on load.
         */
        String thumbnailUri;
        String name;
        /**
         * Must itself be Serializable, or writing the list fails.
         */
        Serializable data;
        boolean autoApply;
        CachedEvent.Group group;
    }

    protected final File mFile;
    /**
     * Only events added since creation; save replaces the file with these, so saved events not
     * added again are lost.
     */
    protected final List<ItemSelectedEvent> mEvents = new ArrayList<>();
    protected State mState = State.READY;

    public EventsCache(File file) {
        mFile = file;
    }

    public State getState() {
        return mState;
    }

    public void add(ItemSelectedEvent event) {
        mEvents.add(event);
    }

    public void remove(ItemSelectedEvent event) {
        mEvents.remove(event);
    }

    /**
     * Rewrites the whole file; errors are printed, not thrown.
     */
    public void save() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (ItemSelectedEvent event : mEvents) {
            Entry entry = new Entry();
            // Every event needs a non-null thumbnailUri.
            entry.thumbnailUri = event.thumbnailUri.toString();
            entry.name = event.name;
            entry.data = event.data;
            entry.autoApply = event.autoApply;
            entry.group = event.group;
            entries.add(entry);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile))) {
            out.writeObject(entries);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Posts the saved events whose data is a dataClass and whose group is group (LOAD_ALL: any
     * group); nothing when no file was saved.
     */
    @SuppressWarnings("unchecked")
    public void loadAndPost(Class<? extends Serializable> dataClass, CachedEvent.Group group) {
        // With no file the state stays READY and nothing is posted.
        if (!mFile.exists()) {
            return;
        }
        List<Entry> entries;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFile))) {
            entries = (List<Entry>) in.readObject();
        } catch (Exception exp) {
            exp.printStackTrace();
            return;
        }
        // Subscribers that run during the post can check getState to tell replayed events from new
        // ones.
        mState = State.LOADING;
        for (Entry entry : entries) {
            // isInstance is false for null data, so entries without data are never posted.
            if (dataClass.isInstance(entry.data)
                    && (group == CachedEvent.Group.LOAD_ALL || group == entry.group)) {
                EventBus.getDefault().post(new ItemSelectedEvent(Uri.parse(entry.thumbnailUri),
                        entry.name, entry.data, entry.autoApply, entry.group));
            }
        }
        mState = State.READY;
    }
}

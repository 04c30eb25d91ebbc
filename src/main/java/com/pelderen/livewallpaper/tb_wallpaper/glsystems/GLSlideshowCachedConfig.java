/*
 * Keeps one process-wide slideshow configuration (URL list, slide time, enabled flag) in a static
 * cache, loaded lazily with Gson from a JSON file in app storage and written back by the static
 * setters when asked to persist. Each change to a Conf bumps its in-memory version, which readers
 * such as GLSlideshow compare against their own duplicate to notice updates. The version is
 * transient and never written to the file; loadConf bumps it after reading so a loaded config
 * differs from the 0 that getVersion reports when nothing is cached.
 */
package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GLSlideshowCachedConfig {

    static public class Conf {
        /**
         * Defaults set by the constructor; Gson uses this no-arg constructor, so fields absent
         * from the JSON keep them.
         */
        public static long DEFAULT_SLIDE_TIME_MS = 1000;
        public static String DEFAULT_URL_NAME = "default";

        protected List<String> mUrls;
        protected long mSlideTimeInMS;
        protected boolean mEnabled;
        protected transient int mVersion;

        public Conf() {
            super();

            mSlideTimeInMS = DEFAULT_SLIDE_TIME_MS;
            mEnabled = false;
            mVersion = 0;
        }

        /**
         * Stores the given list itself, not a copy.
         */
        protected void setUrls(List<String> urls) {
            mUrls = urls;
            ++mVersion;
        }

        // add so we know that cached config changed
        public void addUrl(String url) {
            // The list is created on first add, so getUrls returns null for a Conf that never had
            // URLs set or added.
            if(mUrls == null) {
                mUrls = new ArrayList<>();
            }
            mUrls.add(url);
            ++mVersion;
        }

        public boolean containsUrl(String url) {
            return mUrls == null ? false : mUrls.contains(url);
        }

        public void removeUrl(String url) {
            if(mUrls != null) {
                mUrls.remove(url);
                // The version is bumped even when the URL was not in the list.
                ++mVersion;
            }
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
            ++mVersion;
        }

        public void incVersion() {
            ++mVersion;
        }

        public final List<String> getUrls() {
            return mUrls;
        }

        public long getSlideTimeInMS() {
            return mSlideTimeInMS;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public int getVersion() {
            return mVersion;
        }

        /**
         * Copies the URLs into a new ArrayList (empty, never null, when the source has none) and
         * keeps the version, so the copy matches the source until the source changes.
         */
        public Conf duplicate() {
            Conf conf = new Conf();
            int urlCount = mUrls == null ? 0 : mUrls.size();
            conf.mUrls = new ArrayList<>(urlCount);
            for (int c = 0; c < urlCount; c++) {
                conf.mUrls.add(mUrls.get(c));
            }
            conf.mSlideTimeInMS = mSlideTimeInMS;
            conf.mEnabled = mEnabled;
            conf.mVersion = mVersion;

            return conf;
        }
    }

    /**
     * Shared cache; null until loaded or until a static setter creates it.
     */
    protected static Conf mConf = null;

    protected static Conf loadConf(Context context) {
        Conf conf = null;

        File file = new File(context.getFilesDir(), context.getString(R.string.file_slide_show_config));
        // A missing file leaves the result null.
        if(file.exists()) {
            Gson gson = new GsonBuilder().create();
            try (FileReader reader = new FileReader(file)) {
                conf = gson.fromJson(reader, Conf.class);
            } catch(Exception exp) {
                exp.printStackTrace();
                conf = null;
            }

            if(conf != null) {
                conf.incVersion();
            }
        }

        return conf;
    }

    protected static void saveConf(Context context) {
        File file = new File(context.getFilesDir(), context.getString(R.string.file_slide_show_config));
        Gson gson = new GsonBuilder().create();

        try {
            // Writes the cached mConf, which every caller has just made non-null; failures are
            // printed and otherwise ignored.
            PrintWriter outputStream = new PrintWriter(file);
            outputStream.println(gson.toJson(mConf));
            outputStream.close();
        } catch(Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * With createIfNeeded false this never touches disk and may return null.
     */
    public static Conf get(Context context, boolean createIfNeeded) {
        // get from cache, create if needed
        if(mConf == null && createIfNeeded) {
            // same Conf object will be used
            mConf = loadConf(context);
        }

        return mConf;
    }

    public static void setEnabled(Context context, boolean enabled, boolean persist) {
        // create if needed
        if(mConf == null) {
            // A fresh Conf has version 0, raised to 1 by the setter below.
            mConf = new Conf();
        }

        mConf.setEnabled(enabled);
        if(persist) {
            saveConf(context);
        }
    }

    public static void setUrls(Context context, List<String> urls, boolean persist) {
        // create if needed
        if(mConf == null) {
            mConf = new Conf();
        }

        mConf.setUrls(urls);
        if(persist) {
            saveConf(context);
        }
    }

    public static void addUrl(Context context, String url, boolean persist) {
        // get from cache, create if needed
        if(mConf == null) {
            mConf = new Conf();
        }

        // A URL already present is ignored entirely: no version bump and no save.
        if(!mConf.containsUrl(url)) {
            mConf.addUrl(url);
            if (persist) {
                saveConf(context);
            }
        }
    }

    public static void removeUrl(Context context, String url, boolean persist) {
        // only if cached
        if(mConf != null) {
            mConf.removeUrl(url);
            if(persist) {
                saveConf(context);
            }
        }
    }

    public static int getVersion() {
        // 0 stands for no cached config.
        return mConf != null ? mConf.getVersion() : 0;
    }
}

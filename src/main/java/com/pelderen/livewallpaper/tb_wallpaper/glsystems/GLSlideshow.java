/*
 * Runs a timed image slideshow as a GL layer: each update polls the shared cached config, keeps a
 * private duplicate of it, and steps a state machine from Display (waiting out the slide time) to
 * WaitForAsyncDownloading (polling the disk cache for the next image) to Transition (animating old
 * to new) and back. Two background texture slots hold the current and the incoming image, and
 * their GL names are swapped once a transition ends so the image just loaded moves into slot
 * BACKGROUND1. onSurfaceChanged must run before update or reset, since it creates the textures
 * they fill. Drawing happens in two passes: the current layout after the background, and the
 * downloading-wheel overlay in the later after-draw pass.
 */
package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.SlideshowCachedImages;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layout;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2LayoutFactory;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import java.io.File;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLSlideshow extends GLSystem {

    /**
     * Display waits out the slide time, WaitForAsyncDownloading polls the cache until another
     * image file exists, and Transition plays the transition layout until its time animation ends.
     */
    enum State {
        Display,
        WaitForAsyncDownloading,
        Transition
    }

    /**
     * Indices into mLayouts; LAYOUT_COUNT sizes the array.
     */
    protected static final int LAYOUT_COUNT = 3;
    protected static final int LAYOUT_DISPLAY = 0;
    protected static final int LAYOUT_TRANSITION = 1;
    protected static final int LAYOUT_DOWNLOADING_WHEEL = 2;

    /**
     * Slots in mGLTextures; the two BACKGROUND slots exchange their GL names after each
     * transition, so the slot index, not the texture name, identifies the role.
     */
    protected static final int GL_TEXTURE_BACKGROUND1 = 0;
    protected static final int GL_TEXTURE_BACKGROUND2 = 1;
    protected static final int GL_TEXTURE_DOWNLOADING_WHEEL_TEXT = 2;
    protected static final int GL_TEXTURE_DOWNLOADING_WHEEL_SLIDE = 3;
    protected static final int GL_TEXTURE_WHITE = 4;
    protected static final int GL_TEXTURE_COUNT = 5;

    /**
     * Layer indices within a given layout, which is why several of them share the value 0.
     */
    protected static final int LAYOUT_DISPLAY_BACKGROUND1_LAYER = 0;
    protected static final int LAYOUT_TRANSITION_BACKGROUND1_LAYER = 0;
    protected static final int LAYOUT_TRANSITION_BACKGROUND2_LAYER = 1;
    protected static final int LAYOUT_DOWNLOADING_WHEEL_TEXT_LAYER = 0;
    protected static final int LAYOUT_DOWNLOADING_WHEEL_SLIDE_LAYER = 1;

    /**
     * Wall-clock limits in milliseconds: the wheel appears only after 3000 ms of waiting, and disk
     * checks for images and for the config are throttled to one per 300 ms.
     */
    protected static final long DOWNLOADING_WHEEL_DISPLAY_TIME_MS = 3000;
    protected static final long IMAGE_DOWNLOAD_CHECK_INVERVAL_MS = 300;
    protected static final long CONF_CREATED_CHECK_INTERVAL_MS = 300;

    protected GL2Layout mLayouts[];

    /**
     * Null until the first onSurfaceChanged, which generates all GL_TEXTURE_COUNT names once.
     */
    protected int mGLTextures[];
    /**
     * Position in the config's URL list of the most recently loaded image; each search starts
     * after it.
     */
    protected int mIndex;
    protected State mState;
    /**
     * 0 means not started; update sets it on the first enabled frame and again when each
     * transition ends.
     */
    protected long mImageShownTimeMs;
    protected long mImageDownloadCheckTimeMs;
    protected long mConfCreatedCheckTimeMs;
    protected long mWaitStartTimeMs;
    protected boolean mIsDownloadingWheelVisible;

    /**
     * Private duplicate of the shared cached config, so changes to the shared one take effect only
     * when update sees its version change.
     */
    protected GLSlideshowCachedConfig.Conf mConf;
    /**
     * The layout that update advances and onAfterBkgDraw draws: the display layout, or the
     * transition layout while in Transition.
     */
    protected GL2Layout mCurrLayout;

    public GLSlideshow(int engineId, GL2VarPool glVarPool, Context context) {
        super(engineId, glVarPool, context);

        mIndex = 0;
        mState = State.Display;
        mImageShownTimeMs = 0;
        mImageDownloadCheckTimeMs = 0;
        mConfCreatedCheckTimeMs = 0;
        mIsDownloadingWheelVisible = false;

        mLayouts = new GL2Layout[LAYOUT_COUNT];
        mLayouts[LAYOUT_DISPLAY] =
                GL2LayoutFactory.build(context, "gllayouts/slideshow/display.json", glVarPool);
        mLayouts[LAYOUT_TRANSITION] =
                GL2LayoutFactory.build(context, "gllayouts/slideshow/transition.json", glVarPool);
        mLayouts[LAYOUT_DOWNLOADING_WHEEL] =
                GL2LayoutFactory.build(context, "gllayouts/slideshow/downloadingWheel.json", glVarPool);

        mCurrLayout = mLayouts[LAYOUT_DISPLAY];
    }

    // loads the next cached image after startIndex into the texture; returns its index, or startIndex if none
    public int searchNextAndLoadIfFound(GL10 gl, int startIndex, int glTextureId) {
        // Returning startIndex doubles as "nothing found", so the caller compares the result with
        // the index it passed in.
        int ret = startIndex;
        List<String> urls = mConf.getUrls();
        int count = urls.size();

        // Offsets start at 1 and stop before count, so each other URL is tried once in wrapped
        // order and startIndex itself never is; e.g. count 4, startIndex 2 tries 3, 0, 1. With 0
        // or 1 URLs the loop does not run.
        for(int c = 1; c < count; ++c) {
            int index = (startIndex + c) % count;
            String url = urls.get(index);
            File file = SlideshowCachedImages.getFile(url);
            // A URL whose file is not cached yet is skipped, so the search may jump past it to a
            // later cached image.
            if(file.exists()) {
                SlideshowCachedImages.fillGlTextureFromFile(gl, glTextureId, file,
                        GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
                ret = index;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns to the initial state with no config, so the next update takes a fresh duplicate; it
     * uses mGLTextures and so must not run before onSurfaceChanged.
     */
    protected void reset(GL10 gl) {
        mConf = null;
        mIndex = 0;
        mCurrLayout = mLayouts[LAYOUT_DISPLAY];
        mCurrLayout.resetTime();
        mState = State.Display;
        mImageShownTimeMs = 0;
        mImageDownloadCheckTimeMs = 0;
        mConfCreatedCheckTimeMs = 0;
        mIsDownloadingWheelVisible = false;

        // Slot BACKGROUND1 is refilled from the cached file stored under the default name.
        File file = SlideshowCachedImages.getFile(GLSlideshowCachedConfig.Conf.DEFAULT_URL_NAME);
        SlideshowCachedImages.fillGlTextureFromFile(gl, mGLTextures[GL_TEXTURE_BACKGROUND1], file,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

        // set transition layout
        mLayouts[LAYOUT_TRANSITION].getLayer(LAYOUT_TRANSITION_BACKGROUND1_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND1]);
        mLayouts[LAYOUT_TRANSITION].getLayer(LAYOUT_TRANSITION_BACKGROUND2_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND2]);
    }

    /**
     * Acts only on a real change; becoming visible restarts the wheel layout's time so its
     * animation plays from the start each time it appears.
     */
    protected void setDownloadingWheelVisibility(boolean visible) {
        if(mIsDownloadingWheelVisible != visible) {
            mIsDownloadingWheelVisible = visible;
            if(visible) {
                mLayouts[LAYOUT_DOWNLOADING_WHEEL].resetTime();
            }
        }
    }

    /**
     * False until a config has been duplicated, which keeps update and both draw passes idle
     * before then.
     */
    protected  boolean isEnabled() {
        return mConf == null ? false : mConf.isEnabled();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        super.onSurfaceChanged(gl, w, h);

        // Textures are created only on the first surface change; later changes reuse them and only
        // rebind.
        if(mGLTextures == null) {
            mGLTextures = new int[GL_TEXTURE_COUNT];
            gl.glGenTextures(GL_TEXTURE_COUNT, mGLTextures, 0);

            // init background1
            fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_BACKGROUND1], R.drawable.bg_1_bg_1024,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

            // init background2
            fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_BACKGROUND2], R.drawable.bg_1_bg_1024,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

            // The text texture is the notif_customize drawable with the localized downloading
            // message written centered into it.
            Bitmap downloadingTextureBitmap = getBitmap(R.drawable.notif_customize, true);
            Utils.writeCenteredTextIntoBitmap(downloadingTextureBitmap, 30,
                    0xFFFFFC01, 3, 5, 5, Color.BLACK,
                    mContext.getString(R.string.slideshow_downloading_message));

            fillGLTextureWithBitmap(gl, mGLTextures[GL_TEXTURE_DOWNLOADING_WHEEL_TEXT],
                    downloadingTextureBitmap, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

            // GL_REPEAT makes this texture tile when texture coordinates run past 0..1, unlike the
            // clamped textures.
            fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_DOWNLOADING_WHEEL_SLIDE],
                    R.drawable.ic_image_loading,
                    GL10.GL_REPEAT, GL10.GL_REPEAT);

            fillGLTextureWithWhite(gl, mGLTextures[GL_TEXTURE_WHITE]);
        }

        // Every layout, not only the current one, is resized and gets batchers on each surface
        // change.
        for(GL2Layout layout : mLayouts) {
            // set new with and height
            layout.onSurfaceChange(w, h);

            // allocates attrib batchers
            layout.glAlocateBatchers(mEngineId);
        }

        // Layers are rebound each time because the background slots may have exchanged their names
        // since the last bind.
        mLayouts[LAYOUT_DISPLAY].getLayer(LAYOUT_DISPLAY_BACKGROUND1_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND1]);
        mLayouts[LAYOUT_TRANSITION].getLayer(LAYOUT_TRANSITION_BACKGROUND1_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND1]);
        mLayouts[LAYOUT_TRANSITION].getLayer(LAYOUT_TRANSITION_BACKGROUND2_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND2]);
        mLayouts[LAYOUT_DOWNLOADING_WHEEL].getLayer(LAYOUT_DOWNLOADING_WHEEL_TEXT_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_DOWNLOADING_WHEEL_TEXT]);
        mLayouts[LAYOUT_DOWNLOADING_WHEEL].getLayer(LAYOUT_DOWNLOADING_WHEEL_SLIDE_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_DOWNLOADING_WHEEL_SLIDE]);
    }

    @Override
    public void update(GL10 gl, float dt) {
        super.update(gl, dt);
        // Wall-clock time drives the slide, wait and polling timers, while dt drives layout
        // animation.
        long currentTimeMs = System.currentTimeMillis();

        // if conf not created
        if(mConf == null) {
            // check every 300ms, i.e. not every time, since it will affect GL thread
            // due to disk access.
            if(currentTimeMs > mConfCreatedCheckTimeMs + CONF_CREATED_CHECK_INTERVAL_MS) {
                mConfCreatedCheckTimeMs = currentTimeMs;

                // With createIfNeeded the config is read from disk only if nothing is cached; a
                // null result (no file yet) is retried on a later poll.
                GLSlideshowCachedConfig.Conf conf = GLSlideshowCachedConfig.get(mContext, true);
                if(conf != null) {
                    // A duplicate is kept so later edits to the shared config's URL list do not
                    // reach this copy directly.
                    mConf = conf.duplicate();
                }
            }
        }
        // if cached conf changed since it was copied
        else if(mConf.getVersion() != GLSlideshowCachedConfig.getVersion()) {
            // Every mutation of the shared config bumps its version, so a mismatch restarts the
            // slideshow at index 0 with the default image in BACKGROUND1.
            reset(gl);
            mConf = GLSlideshowCachedConfig.get(mContext, false).duplicate();
        }

        if(isEnabled()) {
            if(0 == mImageShownTimeMs) {
                mImageShownTimeMs = currentTimeMs;
            }

            switch(mState) {
                case Display:
                    // if dislay time reached -> get the next image
                    if(currentTimeMs > mImageShownTimeMs + mConf.getSlideTimeInMS()) {
                        mState = State.WaitForAsyncDownloading;
                        // Marks when waiting began so the wheel can be delayed.
                        mWaitStartTimeMs = currentTimeMs;
                    }
                    break;
                case Transition:
                    // hide downloading display
                    setDownloadingWheelVisibility(false);

                    // if transition time finished
                    if(mCurrLayout.isTimeAnimFinished()) {
                        // swap gl textures
                        int temp = mGLTextures[GL_TEXTURE_BACKGROUND1];
                        mGLTextures[GL_TEXTURE_BACKGROUND1] = mGLTextures[GL_TEXTURE_BACKGROUND2];
                        mGLTextures[GL_TEXTURE_BACKGROUND2] = temp;

                        // Reset while mCurrLayout still points at the transition layout, so the
                        // next transition starts from its beginning.
                        mCurrLayout.resetTime();
                        // The display layer must be rebound because slot BACKGROUND1 now holds a
                        // different GL name.
                        mLayouts[LAYOUT_DISPLAY].getLayer(LAYOUT_DISPLAY_BACKGROUND1_LAYER)
                                .glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND1]);

                        mCurrLayout = mLayouts[LAYOUT_DISPLAY];

                        mState = State.Display;
                        mImageShownTimeMs = currentTimeMs;
                    }
                    break;
                case WaitForAsyncDownloading:
                    // show downloading wheel
                    if(currentTimeMs > mWaitStartTimeMs + DOWNLOADING_WHEEL_DISPLAY_TIME_MS) {
                        setDownloadingWheelVisibility(true);
                    }

                    if(currentTimeMs > mImageDownloadCheckTimeMs + IMAGE_DOWNLOAD_CHECK_INVERVAL_MS) {
                        mImageDownloadCheckTimeMs = currentTimeMs;

                        // Loads straight into BACKGROUND2, the slot not on display.
                        int nextIndex = searchNextAndLoadIfFound(gl,
                                mIndex, mGLTextures[GL_TEXTURE_BACKGROUND2]);

                        // if found download
                        if(nextIndex != mIndex) {
                            // Both transition layers are rebound because earlier swaps may have
                            // exchanged the names held in the slots.
                            mLayouts[LAYOUT_TRANSITION].getLayer(LAYOUT_TRANSITION_BACKGROUND1_LAYER).
                                    glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND1]);
                            mLayouts[LAYOUT_TRANSITION].getLayer(LAYOUT_TRANSITION_BACKGROUND2_LAYER).
                                    glSetTexture(mGLTextures[GL_TEXTURE_BACKGROUND2]);

                            mCurrLayout = mLayouts[LAYOUT_TRANSITION];

                            mState = State.Transition;
                            mIndex = nextIndex;
                        }
                    }
                    break;
            }

            // Both controllers advance every frame whichever layout is current, just as onTouch
            // feeds both.
            mLayouts[LAYOUT_DISPLAY].updateController(dt);
            mLayouts[LAYOUT_TRANSITION].updateController(dt);
            mCurrLayout.update(dt, false);

            // The wheel layout advances only while visible.
            if(mIsDownloadingWheelVisible) {
                mLayouts[LAYOUT_DOWNLOADING_WHEEL].update(dt, true);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);

        // Touches reach both layouts regardless of state or enabled flag.
        mLayouts[LAYOUT_DISPLAY].onTouch(event);
        mLayouts[LAYOUT_TRANSITION].onTouch(event);
    }

    @Override
    public void onAfterBkgDraw(GL10 gl) {
        super.onAfterBkgDraw(gl);

        if(isEnabled()) {
            // Draws either the display or the transition layout, never both.
            mCurrLayout.draw();
        }
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        super.onAfterDraw(gl);

        // The wheel is drawn in the after-draw pass, after the slideshow layout.
        if(isEnabled() && mIsDownloadingWheelVisible) {
            mLayouts[LAYOUT_DOWNLOADING_WHEEL].draw();
        }
    }
}

package com.pelderen.livewallpaper.wallpapers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.GLPreviewBase;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLNotifReEngage;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshow;

/**
 * The live wallpaper. Each engine draws through a GLPreviewBase bound to the engine's surface,
 * with the slideshow and the re-engagement notification added to it.
 */
public class WallpaperService extends android.service.wallpaper.WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    protected class GLEngine extends Engine {

        /**
         * A GLPreviewBase that draws on the engine's surface instead of a surface of its own.
         */
        protected class WallpaperGLView extends GLPreviewBase {

            public WallpaperGLView(Context context) {
                super(context);
            }

            /**
             * Handing out the engine's holder in place of a surface of its own makes the GL thread
             * render onto the wallpaper.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * Stops the GL thread, as a view removed from its window would.
             */
            public void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        protected WallpaperGLView mView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine receives no touches, and onTouchEvent below is never called.
            setTouchEventsEnabled(true);
            Context context = WallpaperService.this;
            mView = new WallpaperGLView(context);
            // Systems are added before the view is first resumed, which happens only once the
            // engine becomes visible.
            mView.addSystem(new GLSlideshow(mView.getEngineId(), mView.getGlobalVarPool(), context));
            mView.addSystem(new GLNotifReEngage(mView.getEngineId(), mView.getGlobalVarPool(), context));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                mView.onResume();
            } else {
                mView.onPause();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            mView.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The GL thread is stopped before the renderer tied to this view is released.
            mView.onDestroy();
            Utils.destroyRendererByReferrer(mView);
        }
    }
}

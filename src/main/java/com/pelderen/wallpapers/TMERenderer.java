package com.pelderen.wallpapers;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives one engine of the native renderer on a GLSurfaceView's GL thread. Each frame the native
 * engine draws the background, the water and the scene over it, and the listener is called
 * between these passes so overlays can draw at each depth.
 */
public class TMERenderer implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread, each frame in the order update, onAfterBkgDraw, onBeforeWaterDraw,
     * onAfterWaterDraw, onAfterDraw.
     */
    public interface Listener {
        void onSurfaceCreated(GL10 gl);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void update(GL10 gl, float dt);

        void onAfterBkgDraw(GL10 gl);

        void onBeforeWaterDraw(GL10 gl);

        void onAfterWaterDraw(GL10 gl);

        void onAfterDraw(GL10 gl);
    }

    protected final int mEngineId;
    protected Listener mListener;
    protected long mLastFrameTimeMs;

    public TMERenderer(int engineId) {
        mEngineId = engineId;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int getEngineId() {
        return mEngineId;
    }

    /**
     * Passes a touch to the native engine (water ripples, touch particles); call on the GL thread.
     */
    public void onTouchEvent(MotionEvent event) {
        // Coordinates are in surface pixels, as MotionEvent reports them.
        Native.touch(mEngineId, event.getActionMasked(), event.getX(), event.getY());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The first frame after a new surface advances no time.
        mLastFrameTimeMs = 0;
        // setListener must be called before the surface is created. No listener call is
        // null-checked.
        mListener.onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The listener runs after both the viewport and the native engine have the new size.
        gl.glViewport(0, 0, width, height);
        Native.onSurfaceChanged(mEngineId, width, height);
        mListener.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long nowMs = SystemClock.uptimeMillis();
        // dt is in seconds and is zero on the first frame after onSurfaceCreated. Example: frames
        // at 1000 ms and 1016 ms give 0.016.
        float dt = mLastFrameTimeMs == 0 ? 0f : (nowMs - mLastFrameTimeMs) / 1000f;
        mLastFrameTimeMs = nowMs;

        // Native state advances before the listener's update, and both happen before any drawing.
        Native.update(mEngineId, dt);
        mListener.update(gl, dt);

        Native.drawBackground(mEngineId);
        mListener.onAfterBkgDraw(gl);

        mListener.onBeforeWaterDraw(gl);
        Native.drawWater(mEngineId);
        mListener.onAfterWaterDraw(gl);

        Native.drawForeground(mEngineId);
        mListener.onAfterDraw(gl);
    }
}

/*
 * Hosts the renderer made by Utils.createRenderer in a GLSurfaceView and passes its per-frame
 * callbacks on to attached GLSystem objects. Systems are queued by addSystem and removeSystem
 * under a lock. They join or leave the active list only at the start of update, where new ones
 * first get the surface-created and surface-changed calls. Every touch reaches the systems on the
 * UI thread and, when touch is enabled, a copy is queued to the renderer on the GL thread.
 * setFakeTouch drives the renderer from a timer with synthetic presses at the view center.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSystem;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2GlobalVarPool;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;
import com.pelderen.wallpapers.TMERenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

public class GLPreviewBase extends GLSurfaceView implements TMERenderer.Listener {

    protected TMERenderer mRenderer;

    /**
     * Runs fake-touch ticks on its own thread; one timer serves all on/off cycles.
     */
    protected final Timer mTimer = new Timer();
    protected TimerTask mTaskFakeTouch = null;
    protected boolean mFakeTouch;
    protected boolean mTouchEnabled;

    /**
     * Last surface size, passed to systems added later; it is 0 until the first onSurfaceChanged.
     */
    protected int mWidth;
    protected int mHeight;

    protected List<GLSystem> mSystems = new ArrayList<>();
    /**
     * Pending changes, filled from any thread under mLockSystems and applied and cleared in
     * update.
     */
    protected List<GLSystem> mAddSystems = new ArrayList<>();
    protected List<GLSystem> mRemoveSystems = new ArrayList<>();

    protected ReentrantLock mLockSystems = new ReentrantLock();

    protected GL2GlobalVarPool mGlobalVarPool;

    public GLPreviewBase(Context context) {
        super(context);
        init(context);
    }

    public GLPreviewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Skipped in the layout editor, which leaves the renderer and var pool null. Requests an
     * OpenGL ES 2 context with 8-bit RGBA, 24-bit depth and 8-bit stencil. If no renderer can be
     * made, the view stays without one and mRenderer stays null.
     */
    void init(Context context) {
        if (isInEditMode()) return;
        mGlobalVarPool = new GL2GlobalVarPool(context);
        mFakeTouch = false;

        mTouchEnabled = true;
        final int depthBits = 24;
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(8, 8, 8, 8, depthBits, 8);
        TMERenderer renderer = Utils.createRenderer(context, this);
        if (renderer == null) {
            return;
        }
        // setRenderer must come before setRenderMode, which needs the render thread that
        // setRenderer starts.
        setRenderer(renderer);
        mRenderer = renderer;
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        mRenderer.setListener(this);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;
        // Systems see every touch on the UI thread, even when touch to the renderer is disabled.
        // The lock keeps update on the GL thread from changing the list meanwhile.
        mLockSystems.lock();
        try {
            for (GLSystem system : mSystems)
                system.onTouch(event);
        } finally {
            mLockSystems.unlock();
        }

        if (mTouchEnabled) {
            // A copy is queued, because the system recycles the original event after this call.
            final MotionEvent ev = MotionEvent.obtain(event);
            queueEvent(new Runnable() {
                public void run() {
                    mRenderer.onTouchEvent(ev);
                    ev.recycle();
                }
            });
            handled = true;
        }
        return handled;
    }


    /**
     * Turning on twice keeps a single task. Turning off cancels the task and queues an ACTION_UP
     * at the center, even when fake touch was already off.
     */
    public void setFakeTouch(boolean on) {
        if (on && !mFakeTouch) {
            mFakeTouch = true;
            mTaskFakeTouch = new TimerTask() {
                @Override
                public void run() {
                    final long now = SystemClock.uptimeMillis();
                    // Integer division comes before the conversion to float: a width of 1081 gives
                    // x = 540.
                    float x = GLPreviewBase.this.getWidth() / 2;
                    float y = GLPreviewBase.this.getHeight() / 2;
                    if (mRenderer != null) {
                        final MotionEvent eventDown = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                        queueEvent(new Runnable() {
                            public void run() {
                                mRenderer.onTouchEvent(eventDown);
                                eventDown.recycle();
                            }
                        });
                        // Obtained as a down with the same timestamps, then turned into a move at
                        // the offset point.
                        final MotionEvent eventMove = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                        double angle = Math.random() * 2 * Math.PI;
                        // The move lands within 20 px of the center in a random direction; for
                        // example, angle 0 with radius 10 gives (x + 10, y).
                        float radius = 20f * (float) Math.random();
                        float dx = (float) Math.cos(angle) * radius;
                        float dy = (float) Math.sin(angle) * radius;
                        eventMove.setLocation(x + dx, y + dy);
                        eventMove.setAction(MotionEvent.ACTION_MOVE);
                        queueEvent(new Runnable() {
                            public void run() {
                                mRenderer.onTouchEvent(eventMove);
                                eventMove.recycle();
                            }
                        });
                    }
                }
            };
            // The first tick comes after 50 ms and then one every 100 ms, each queuing one down
            // and one move to the GL thread.
            mTimer.scheduleAtFixedRate(mTaskFakeTouch, 50, 100);
        } else if (!on) {
            mFakeTouch = false;
            if (mTaskFakeTouch != null)
                mTaskFakeTouch.cancel();
            mTaskFakeTouch = null;
            // Removes cancelled tasks from the timer queue so repeated on/off cycles do not pile
            // them up.
            mTimer.purge();
            if (mRenderer != null) {
                final long now = SystemClock.uptimeMillis();
                final MotionEvent event;
                // The closing ACTION_UP ends the last synthetic press in the renderer.
                event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                        getWidth() / 2, getHeight() / 2, 0);
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouchEvent(event);
                        event.recycle();
                    }
                });
            }
        }
    }


    public void enableTouch(boolean on) {
        // Gates only the renderer; GLSystems still receive every touch in onTouchEvent.
        mTouchEnabled = on;
    }

    public void previewWaterTouch(final boolean modeOn) {
        // The engine id is looked up on the calling thread, and the native call runs on the GL
        // thread in order with rendering.
        final int engineId = Utils.getEngineIdByReferrer(this);
        this.queueEvent(new Runnable() {
            public void run() {
                Native.setWaterTouch(engineId, modeOn);
            }
        });
    }

    public void previewRandomWaterDrops(final boolean modeOn) {
        // Same pattern as previewWaterTouch, toggling automatic drops.
        final int engineId = Utils.getEngineIdByReferrer(this);
        this.queueEvent(new Runnable() {
            public void run() {
                Native.setAutodropToggle(engineId, modeOn);
            }
        });
    }

    public void enableHPotter(final boolean modeOn) {
        // Same pattern, toggling Native.enableHPotter for this view's engine.
        final int engineId = Utils.getEngineIdByReferrer(this);
        this.queueEvent(new Runnable() {
            public void run() {
                Native.enableHPotter(engineId, modeOn);
            }
        });
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the renderer tied to this view when the view is collected; super.finalize
            // runs even if that throws.
            Utils.destroyRendererByReferrer(this);
        } finally {
            super.finalize();
        }
    }

    /**
     * The system becomes active at the next update, not at once, so the active list never changes
     * while update iterates it.
     */
    public void addSystem(GLSystem system) {
        mLockSystems.lock();
        try {
            mAddSystems.add(system);
        } finally {
            mLockSystems.unlock();
        }
    }

    /**
     * Also deferred to update, where one occurrence of the system is taken out of the active list.
     */
    public void removeSystem(GLSystem system) {
        mLockSystems.lock();
        try {
            mRemoveSystems.add(system);
        } finally {
            mLockSystems.unlock();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl) {
        // Only active systems get this call; pending ones get both surface calls when update adds
        // them.
        for (GLSystem system : mSystems)
            system.onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        for (GLSystem system : mSystems)
            system.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void update(GL10 gl, float dt) {
        mLockSystems.lock();
        try {
            for (GLSystem system : mAddSystems) {
                system.onSurfaceCreated(gl);
                system.onSurfaceChanged(gl, mWidth, mHeight);
                mSystems.add(system);
            }
            for (GLSystem system : mRemoveSystems)
                mSystems.remove(system);
            mRemoveSystems.clear();
            mAddSystems.clear();
        } finally {
            mLockSystems.unlock();
        }

        mGlobalVarPool.update(dt);

        for (GLSystem system : mSystems)
            system.update(gl, dt);
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        for (GLSystem system : mSystems)
            system.onAfterDraw(gl);
    }

    @Override
    public void onAfterBkgDraw(GL10 gl) {
        for (GLSystem system : mSystems)
            system.onAfterBkgDraw(gl);
    }

    @Override
    public void onBeforeWaterDraw(GL10 gl) {
        for (GLSystem system : mSystems)
            system.onBeforeWaterDraw(gl);
    }

    @Override
    public void onAfterWaterDraw(GL10 gl) {
        for (GLSystem system : mSystems)
            system.onAfterWaterDraw(gl);
    }

    /**
     * Needs a renderer; mRenderer is null in the layout editor or when creation failed.
     */
    public int getEngineId() {
        return mRenderer.getEngineId();
    }

    public GL2VarPool getGlobalVarPool() {
        return mGlobalVarPool;
    }
}

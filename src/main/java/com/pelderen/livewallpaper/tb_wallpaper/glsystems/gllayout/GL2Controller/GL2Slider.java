package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller;

import android.view.MotionEvent;

import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layer;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layout;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2SliceRoot;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Utils.GL2Bound2;

/**
 * A horizontal slider: its JSON names the track root ("root") and the knob layer ("layer"). A
 * touch that goes down on the track drags the value, 0 at the track's left end and 1 at its right;
 * update places the knob at the value.
 */
public class GL2Slider extends GL2Controller {

    /**
     * Must name a root of the layout; otherwise link stores null.
     */
    public String root;
    /**
     * Index into the layout's layers; it must be in range.
     */
    public int layer;

    protected transient GL2SliceRoot mTrack;
    protected transient GL2Layer mKnob;
    protected transient float mValue;
    protected transient boolean mDragging;

    public void link(GL2Layout layout) {
        mTrack = layout.getRoot(root);
        mKnob = layout.getLayer(layer);
    }

    /**
     * Not clamped; callers pass 0 to 1.
     */
    public void setNormalizedValue(float value) {
        mValue = value;
    }

    public float getNormalizedValue() {
        return mValue;
    }

    public void update(float dt) {
        // x is a fraction of the root. Value 0 puts the knob at the left end, value 1 puts its
        // right edge at the right end: width 0.2 and value 0.5 give x 0.4.
        mKnob.x = mValue * (1f - mKnob.width);
    }

    public void onTouch(MotionEvent event) {
        GL2Bound2 track = mTrack.getExpandedBound();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A drag starts only on a down inside the track; moves that begin elsewhere are
            // ignored.
            mDragging = track.contains(event.getX(), event.getY());
        }
        if (mDragging) {
            // Track left 100 and width 400 with a touch at x 300 give 0.5; touches past either end
            // clamp to 0 or 1.
            float value = (event.getX() - track.left) / track.width();
            mValue = Math.max(0f, Math.min(1f, value));
        }
        // Checked after the move is applied, so the final position still counts.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
    }
}

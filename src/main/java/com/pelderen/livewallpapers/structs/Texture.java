package com.pelderen.livewallpapers.structs;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A bitmap handed to the renderer as one texture, with the frames (pixel rectangles) of the
 * images packed into it; a texture holding a single image has one frame covering it all.
 */
public class Texture {
    public final Bitmap bitmap;
    public final Rect[] frames;

    public Texture(Bitmap bitmap, Rect[] frames) {
        this.bitmap = bitmap;
        this.frames = frames;
    }

    public Texture(Bitmap bitmap) {
        // One frame spans the whole bitmap. Example: a 256x128 bitmap gives Rect(0, 0, 256, 128).
        this(bitmap, new Rect[]{new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())});
    }
}

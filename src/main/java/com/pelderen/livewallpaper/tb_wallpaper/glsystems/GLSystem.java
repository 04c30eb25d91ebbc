package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the GL overlay systems added to a GLPreviewBase. The preview calls the GL callbacks on
 * its GL thread in frame order and onTouch on the UI thread; each does nothing here.
 */
public class GLSystem {

    protected Context mContext;
    protected int mEngineId;
    protected GL2VarPool mGlobalVarPool;

    /**
     * The engine id and the shared pool come from the preview that owns this system.
     */
    public GLSystem(int engineId, GL2VarPool globalVarPool, Context context) {
        mEngineId = engineId;
        mGlobalVarPool = globalVarPool;
        mContext = context;
    }

    public void onSurfaceCreated(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void update(GL10 gl, float dt) {
    }

    public void onAfterBkgDraw(GL10 gl) {
    }

    public void onBeforeWaterDraw(GL10 gl) {
    }

    public void onAfterWaterDraw(GL10 gl) {
    }

    public void onAfterDraw(GL10 gl) {
    }

    public void onTouch(MotionEvent event) {
    }

    /**
     * Decodes a drawable resource at its own pixel size; a mutable bitmap can be drawn into.
     */
    protected Bitmap getBitmap(int resId, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No density scaling, so the bitmap keeps the pixel size of the resource file.
        options.inScaled = false;
        options.inMutable = mutable;
        return BitmapFactory.decodeResource(mContext.getResources(), resId, options);
    }

    /**
     * Must run on the GL thread. The texture stays bound afterwards, and only level 0 is uploaded,
     * with linear filtering and no mipmaps.
     */
    protected void fillGLTextureWithBitmap(GL10 gl, int texId, Bitmap bitmap, int wrapS, int wrapT) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        // The pixels are copied into GL, so the bitmap can be recycled right after.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    protected void fillGLTextureWithResource(GL10 gl, int texId, int resId, int wrapS, int wrapT) {
        Bitmap bitmap = getBitmap(resId, false);
        fillGLTextureWithBitmap(gl, texId, bitmap, wrapS, wrapT);
        // The bitmap is used for this upload only.
        bitmap.recycle();
    }

    /**
     * One white pixel, for layers that are only a tinted or faded rectangle.
     */
    protected void fillGLTextureWithWhite(GL10 gl, int texId) {
        // Drawing it with a colour or fade gives that colour across the whole rectangle.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // With a single pixel the wrap mode does not change the result.
        fillGLTextureWithBitmap(gl, texId, bitmap, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
        bitmap.recycle();
    }
}

/*
 * Draws a slider widget in OpenGL from a layout described by a JSON asset, and converts between a
 * caller-chosen value range and the layout controller's normalized position. The constructor
 * builds the layout and keeps its controller only when it is a GL2Slider; setValue and getValue
 * then use that controller. onSurfaceChanged must run before drawing: it allocates the layout's
 * batchers and resizes the layout, and on its first call it creates the textures and binds them to
 * the layout's layers. update, onAfterDraw and onTouch each call the GLSystem version first and
 * then forward to the layout.
 */
package com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLWidgets;

import android.content.Context;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSystem;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller.GL2Controller;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller.GL2Slider;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layout;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2LayoutFactory;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import javax.microedition.khronos.opengles.GL10;

public class GLWidgetSlider extends GLSystem {

    protected static transient int GL_TEXTURE_WHITE = 0;
    protected static transient int GL_TEXTURE_SLIDER = 1;
    /**
     * Sizes both mGLTextures and the glGenTextures call, so every texture index above must be
     * smaller than it.
     */
    protected static transient int GL_TEXTURE_COUNT = 2; // must be the last of the GL_TEXTURE list

    protected static transient int LAYOUT_WHITE_LAYER = 0;
    /**
     * Layer indexes within the layout built from the slider JSON, passed to mLayout.getLayer.
     */
    protected static transient int LAYOUT_SLIDER_LAYER = 1;

    protected GL2Layout mLayout;
    protected GL2Slider mSliderController;

    protected int[] mGLTextures;

    /**
     * With the default 0..1 range, values pass to and from the controller unchanged.
     */
    protected float mMin = 0f, mMax = 1f; // user min-max values where you want the slider value to adapt

    public GLWidgetSlider(int engineID, GL2VarPool globalVarPool, Context context) {

        super(engineID, globalVarPool, context);

        mLayout = GL2LayoutFactory.build(context, "gllayouts/widgets/slider.json", mGlobalVarPool);

        GL2Controller controller = mLayout.getController();
        if(controller instanceof GL2Slider){
            mSliderController = (GL2Slider)controller;
        }
    }

    /**
     * Set the user min-max values where the slider value adapt
     */
    public void setRange(float min, float max){
        mMin = min; mMax = max;
    }

    /**
     * Set new value to the slider range
     */
    public void setValue(float value){
        // Maps value into 0..1: with range 10..30, value 25 gives (25-10)/20 = 0.75, and value 40
        // gives 1.5, which the next line clamps to 1.
        float r = ((value - mMin) / (mMax - mMin));
        if(r>1f)r = 1f; if(r<0)r = 0f;
        mSliderController.setNormalizedValue(r);
    }

    /**
     * Return current value inside slider range
     */
    public float getValue(){
        // Inverse of setValue: normalized 0.75 with range 10..30 gives 10 + 0.75*20 = 25.
        return mMin+(mSliderController.getNormalizedValue()*(mMax - mMin));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        mLayout.glAlocateBatchers(mEngineId);
        mLayout.onSurfaceChange(width, height);

        // Textures are generated only once; later surface changes keep the same ids, while the
        // batchers and the size above are still redone each time.
        if(mGLTextures == null){
            mGLTextures = new int[GL_TEXTURE_COUNT];

            gl.glGenTextures(GL_TEXTURE_COUNT, mGLTextures, 0);

            fillGLTextureWithWhite(gl, mGLTextures[GL_TEXTURE_WHITE]);
            fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_SLIDER], R.drawable.slider, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

            mLayout.getLayer(LAYOUT_WHITE_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_WHITE]);
            mLayout.getLayer(LAYOUT_SLIDER_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_SLIDER]);
        }
    }

    @Override
    public void update(GL10 gl, float delta_time) {
        super.update(gl, delta_time);
        mLayout.update(delta_time, true);
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        super.onAfterDraw(gl);
        mLayout.draw();
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        mLayout.onTouch(event);
    }
}

package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target for one load: keeps the loaded bitmap and reports each state change, READY then
 * LOADING then SUCCESS, FAILED or CANCELLED, to its listener. The owner must hold it, as Picasso
 * keeps targets only weakly.
 */
public class CallbackStateLoader implements Target {

    public enum LoaderState {
        READY,
        LOADING,
        SUCCESS,
        FAILED,
        CANCELLED
    }

    public interface OnStateChangeListener {
        void onLoaderStateChanged(LoaderState oldState, LoaderState newState);
    }

    protected final OnStateChangeListener mListener;
    protected LoaderState mState = LoaderState.READY;
    protected Bitmap mBitmap;

    public CallbackStateLoader(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * The listener hears every change with the old and the new state, so it must not be null.
     */
    protected void setState(LoaderState state) {
        LoaderState old = mState;
        mState = state;
        mListener.onLoaderStateChanged(old, state);
    }

    public LoaderState getState() {
        return mState;
    }

    /**
     * Stops a load that has not finished; a finished load keeps its state.
     */
    public void cancel(Context context) {
        // The request is cancelled even when the load has finished; only the state stays as it is.
        Picasso.with(context).cancelRequest(this);
        if (mState == LoaderState.READY || mState == LoaderState.LOADING) {
            setState(LoaderState.CANCELLED);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * A new drawable on each call; before SUCCESS its bitmap is null.
     */
    public BitmapDrawable getDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setState(LoaderState.LOADING);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Stored before the state changes, so the listener can read the bitmap when it hears
        // SUCCESS.
        mBitmap = bitmap;
        setState(LoaderState.SUCCESS);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setState(LoaderState.FAILED);
    }
}

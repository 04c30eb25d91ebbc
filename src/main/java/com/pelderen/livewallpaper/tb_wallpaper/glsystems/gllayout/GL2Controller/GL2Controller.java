package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller;

/**
 * What GL2Layout.getController gives: the part of a layout that moves in answer to touches.
 */
public abstract class GL2Controller {
}

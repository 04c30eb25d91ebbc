package com.pelderen.livewallpaper;

import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SlideshowCachedImagesTest extends AppTest {

    /**
     * A missing image is passed over; the others are written in saveBitmap's layout and read back by GL. A later
     * batch fetches what is left uncached, even when that is only its last image.
     */
    @Test
    public void downloadChainWritesEachImageAndTheTextureReadsItsSizeBack() {
        SlideshowCachedImages.mWorker = null; // a new process: no batch left from an earlier test
        String base = server.url("/images/").toString();
        String[] urls = {base + "bg_forest.png", base + "missing.png", base + "bg_ocean.png"};
        assertTrue(SlideshowCachedImages.download(urls, Picasso.Priority.HIGH, Picasso.Priority.LOW));
        // Downloads run in the background, so the test idles until the worker reports done.
        idleUntil(() -> !SlideshowCachedImages.isWorking());
        assertFalse(SlideshowCachedImages.getFile(urls[1]).exists());

        for (String name : new String[]{"bg_forest.png", "bg_ocean.png"}) {
            File file = SlideshowCachedImages.getFile(base + name); // the served images are 64x64
            // 64 * 64 * 4 + 8 = 16392 bytes: four per pixel and eight more.
            assertEquals(name, 64 * 64 * 4 + 8, file.length());
            // 7 is the texture id passed in below; 64 and 64 are the width and height read back.
            assertArrayEquals(name, new int[]{7, 64, 64}, texImage(file));
        }
        String[] next = {base + "bg_forest.png", base + "bg_sunset.png"};
        // Only bg_sunset is uncached, and it is the batch's last entry.
        assertTrue(SlideshowCachedImages.download(next, Picasso.Priority.HIGH, Picasso.Priority.LOW));
        idleUntil(() -> !SlideshowCachedImages.isWorking());
        assertEquals(64 * 64 * 4 + 8, SlideshowCachedImages.getFile(next[1]).length());

        // A bundled image (the slideshow's default entry): not square, so width and height must keep their order.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundled.slideshow");
        SlideshowCachedImages.saveResource(file, R.drawable.notif_customize);
        // 512 wide by 128 high; swapped dimensions would read as 128, 512.
        assertArrayEquals(new int[]{7, 512, 128}, texImage(file));
    }

    /** The texture id bound and the width and height given to glTexImage2D. */
    private static int[] texImage(File file) {
        int[] texImage = new int[3];
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glBindTexture")) {
                        // glBindTexture(target, texture): args[1] is the texture id.
                        texImage[0] = (int) args[1];
                    } else if (method.getName().equals("glTexImage2D")) {
                        // glTexImage2D(target, level, internalformat, width, height, ...): args 3
                        // and 4 are width and height.
                        texImage[1] = (int) args[3];
                        texImage[2] = (int) args[4];
                    }
                    // Every call returns null, which works only for void GL methods; a primitive
                    // return type would throw.
                    return null;
                });
        SlideshowCachedImages.fillGlTextureFromFile(gl, 7, file, GL10.GL_REPEAT, GL10.GL_CLAMP_TO_EDGE);
        return texImage;
    }
}

package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host, Robolectric: builds it from the manifest, starts the launcher
 * activity, lets the start page count down, and prints the view tree and saves a PNG of the screen
 * (target/start-page.png, then target/after-start-page.png).
 */
public class StartApp {
    /**
     * Runs Run through JUnitCore, so the start can be watched without a build tool; failures go to
     * stderr with their traces.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The idle GL thread is not a daemon.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode, so drawing the decor view onto a bitmap produces real pixels for the
     * PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws IOException {
            Host.registerBilling();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.idle(1000);
            show(activity, "start-page");
            // Two seconds past the countdown, so the next page has replaced the start page by the
            // second capture.
            Host.idle((StartPageFragment.SECONDS_LOADING_TIME + 2) * 1000L);
            show(activity, "after-start-page");
        }

        private static void show(Activity activity, String name) throws IOException {
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + name);
            print(root, "");
            // The decor view must already be laid out: a zero width or height makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or the stream fails.
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/" + name + ".png");
        }

        private static void print(View view, String indent) {
            // Invisible and gone views are left out together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            try {
                // Ids whose top byte is zero are generated at run time rather than resource ids,
                // so no lookup is tried for them; the catch covers ids with no entry name.
                id = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}

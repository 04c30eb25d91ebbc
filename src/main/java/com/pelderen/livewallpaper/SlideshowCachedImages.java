/*
 * Downloads a list of image URLs through Picasso one at a time and caches each one as a file in
 * the app's files directory. Each file holds raw pixel bytes followed by the width and height, and
 * fillGlTextureFromFile later uploads it as a GL texture. All state is static and shared, so init
 * must run before any other call. Only one download run happens at a time, and mWorker stays
 * non-null while it is running.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.microedition.khronos.opengles.GL10;

public class SlideshowCachedImages {

	/**
	 * Picasso target that walks mUrls from mIndex, taking one URL per callback; when the list runs
	 * out it clears mWorker and mUrls, so isWorking turns false and download can start again.
	 */
	static class Worker implements Target {
		protected boolean downloadNext() {
			boolean working = true;
			// The index moves before the next load starts, and loads after the first use
			// mPriority; unlike download, this does not skip URLs that are already cached.
			++mIndex;
			if (mIndex == mUrls.length) {
				working = false;
			}
			else {
				String url = mUrls[mIndex];
				Picasso.with(mContext).load(url).priority(mPriority).into(this);
			}
			return working;
		}

		@Override
		public void onBitmapFailed(Drawable drawable) {
			if (!downloadNext()) {
				mWorker = null;
				mUrls = null;
			}
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			String url = mUrls[mIndex];
			File file = getFile(url);
			// This must match saveBitmap's layout: a 100x50 bitmap gives 100*50*4+8 = 20008 bytes,
			// and a file of any other length is rewritten.
			int expectedSize = bitmap.getWidth() * bitmap.getHeight() * 4 + 8;
			if (!file.exists() || file.length() != expectedSize) {
				saveBitmap(file, bitmap);
			}
			if (!downloadNext()) {
				mWorker = null;
				mUrls = null;
			}
		}

		@Override
		public void onPrepareLoad(Drawable drawable) {
		}

	}

	protected static Worker mWorker;
	protected static String[] mUrls;
	protected static int mIndex;
	protected static Picasso.Priority mPriority;
	protected static Context mContext;

	public static File getFile(String url) {
		// Needs init to have set mContext; the file name comes from the URL's hash code.
		return new File(mContext.getFilesDir(), Integer.toString(url.hashCode()) + ".slideshow");
	}

	public static void saveBitmap(File file, Bitmap bitmap) {
		// width * height * 4 bytes per pixel + two ints for width and height
		ByteBuffer content = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4 + 8);
		// The pixels come first and advance the buffer position, so the two ints land in the last
		// 8 bytes.
		bitmap.copyPixelsToBuffer(content);
		content.putInt(bitmap.getWidth());
		content.putInt(bitmap.getHeight());
		((Buffer) content).rewind();
		// The rewind above lets the whole buffer be written; false truncates any existing file.
		try (FileChannel channel = new FileOutputStream(file, false).getChannel()) {
			channel.write(content);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A partly written file would pass for a cached image.
			file.delete();
		}
	}

	public static void saveResource(File file, int resId) {
		BitmapDrawable drawable = (BitmapDrawable) mContext.getResources().getDrawable(resId);
		Bitmap bitmap = drawable.getBitmap();
		saveBitmap(file, bitmap);
	}

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Returns false only when a run is already going; priority applies to the first load and
	 * priorityCache to the rest.
	 */
	public static boolean download(String[] urls, Picasso.Priority priority, Picasso.Priority priorityCache) {
		boolean working = false;
		if (mWorker == null) {
			mUrls = urls;
			mPriority = priorityCache;
			mIndex = 0;
			// The array must be non-empty, since mUrls[0] is read straight away.
			File file = getFile(mUrls[mIndex]);
			// Skips only the leading cached URLs; with three URLs of which the first two are
			// cached, mIndex stops at 2.
			while (file.exists() && mIndex < mUrls.length) {
				++mIndex;
				if (mIndex < mUrls.length) {
					file = getFile(mUrls[mIndex]);
				}
			}
			// No worker starts when every URL is cached. It still returns true.
			if (mIndex >= mUrls.length) {
				working = true;
			}
			else {
				mWorker = new Worker();
				Picasso.with(mContext).load(mUrls[mIndex]).priority(priority).into(mWorker);
				working = true;
			}
		}
		return working;
	}

	public static void saveToCache(String url, Bitmap bitmap) {
		File file = getFile(url);
		// Unlike onBitmapLoaded, an existing file is kept even if its length is wrong.
		if (!file.exists()) {
			saveBitmap(file, bitmap);
		}
	}

	public static boolean isWorking() {
		return mWorker != null;
	}

	public static void fillGlTextureFromFile(GL10 gl, int texId, File file, int wrapS, int wrapT) {
		try {
			FileChannel channel = new FileInputStream(file).getChannel();
			MappedByteBuffer content = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
			// The mapping stays valid after the channel is closed.
			channel.close();

			((Buffer) content).position((int) (file.length() - 8));
			int width = content.getInt();
			int height = content.getInt();
			((Buffer) content).position((int) (file.length() - 8));

			((Buffer) content).flip();
			// The flip above sets the limit at the start of the trailer and the position to 0, so
			// GL reads only the pixels.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, content);
		}
		catch (Exception e) {
			// Failures are only printed, and the texture is left as it was.
			e.printStackTrace();
		}
	}

}

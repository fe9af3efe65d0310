/*
 * Keeps one process-wide LRU map from asset path to decoded drawable. loadImage returns a hit, or
 * starts the caller's ImageLoadTask, which decodes the asset and stores it here through put.
 */
package com.mivorio.dev337735.app647583;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/** The process's decoded asset images, by asset path. */
public final class ImageCache {
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache() {
		// An eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
			@Override
			protected int sizeOf(final String key, final BitmapDrawable value) {
				// Each entry costs its size in KB plus one: a 480x480 ARGB_8888 bitmap of 921600
				// bytes costs 901, and even a tiny bitmap costs at least 1.
				return value.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	public static synchronized ImageCache getInstance(final Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/** Returns the cached image, or starts the task that loads it and returns null. */
	public BitmapDrawable loadImage(final String assetPath, final ImageLoadTask task) {
		final BitmapDrawable cached = cache.get(assetPath);
		if (cached == null) {
			// An AsyncTask can be executed only once, so each miss needs a new task.
			task.execute();
		}
		return cached;
	}

	void put(final String assetPath, final BitmapDrawable drawable) {
		cache.put(assetPath, drawable);
	}
}

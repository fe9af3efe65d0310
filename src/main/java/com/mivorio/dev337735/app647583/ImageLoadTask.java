/*
 * Decodes the asset on the worker thread and stores the drawable in the shared cache there;
 * onPostExecute then applies it on the main thread. A failed open or decode returns null and
 * caches nothing.
 */
package com.mivorio.dev337735.app647583;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread into the ImageCache. The result goes on the view only while
 * the view's tag still names the asset, since a recycled view may expect another one by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView view;
	private final String assetPath;
	private final Resources resources;

	public ImageLoadTask(final ImageView view, final String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
		// Resources are taken once, at construction, and used both to open the asset and to build
		// the drawable.
		this.resources = view.getResources();
	}

	@Override
	protected BitmapDrawable doInBackground(final Void... params) {
		try {
			final InputStream is = resources.getAssets().open(assetPath);
			try {
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (bitmap == null) {
					return null;
				}
				final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
				// The drawable is cached before the tag check runs, so the next loadImage for this
				// path hits even when this view no longer wants the image.
				ImageCache.getInstance(view.getContext()).put(assetPath, drawable);
				return drawable;
			} finally {
				// The stream is closed whether or not decoding succeeded; an IOException from
				// close is caught below and also gives null.
				is.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(final BitmapDrawable drawable) {
		if (drawable != null && assetPath.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			// Clearing the tag stops a later task for the same path from setting this view again.
			view.setTag(null);
		}
	}
}

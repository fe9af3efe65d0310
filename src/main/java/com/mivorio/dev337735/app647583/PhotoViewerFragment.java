/*
 * Builds its page from the arguments set in newInstance. It loads the photo through ImageCache,
 * using the same view-tag check that ImageLoadTask applies. showCaption records each change in the
 * arguments as well as on the view. The cache passed to newInstance is not kept in the arguments,
 * so it is fetched again when the fragment is recreated.
 */
package com.mivorio.dev337735.app647583;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. Its state lives in its arguments,
 * so the pager can restore it after a rotation.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_ASSET_PATH = "assetPath";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_SHOW_CAPTION = "showCaption";

	private ImageCache imageCache;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(final String assetPath, final String title,
			final String caption, final boolean showCaption, final ImageCache imageCache) {
		final PhotoViewerFragment fragment = new PhotoViewerFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_SHOW_CAPTION, showCaption);
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final View page = inflater.inflate(R.layout.photo_page, container, false);
		final String assetPath = args.getString(ARG_ASSET_PATH);

		// A recreated fragment is built without newInstance, so imageCache is null and the shared
		// instance is used instead.
		if (imageCache == null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
		// Shown through the cache as the index does: the tag names the photo the view expects.
		final ImageView photo = (ImageView) page.findViewById(R.id.photo);
		// The tag is set before loadImage, so the task started on a miss finds its own path on the
		// view when it finishes.
		photo.setTag(assetPath);
		final BitmapDrawable d = imageCache.loadImage(assetPath, new ImageLoadTask(photo, assetPath));
		if (d != null) {
			photo.setImageDrawable(d);
			photo.setTag(null);
		}
		// The long-press menu on the photo is where the Set As and Share entries used by the tests
		// are reached.
		registerForContextMenu(photo);

		((TextView) page.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		captionView = (TextView) page.findViewById(R.id.caption);
		captionView.setText(args.getString(ARG_CAPTION));
		// The first display applies the saved caption state without a fade.
		showCaption(args.getBoolean(ARG_SHOW_CAPTION), false);
		return page;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once the view is gone, showCaption only updates the arguments.
		captionView = null;
	}

	/** Shows or hides the caption, fading it when animate is set. */
	public void showCaption(final boolean show, final boolean animate) {
		getArguments().putBoolean(ARG_SHOW_CAPTION, show);
		if (captionView != null) {
			final float alpha = show ? 1f : 0f;
			// A fade still running would overwrite an immediate setAlpha, so it is cancelled
			// first; when animate is set, the new fade starts from the current alpha.
			captionView.animate().cancel();
			if (animate) {
				captionView.animate().alpha(alpha);
			} else {
				captionView.setAlpha(alpha);
			}
		}
	}
}

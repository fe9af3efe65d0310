package com.mivorio.dev337735.app647583;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The viewer's pager. activeView is the view being worked on in the current page, if any. */
public class PhotoViewPager extends ViewPager {
	View activeView;

	public PhotoViewPager(final Context context) {
		super(context);
	}

	public PhotoViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}

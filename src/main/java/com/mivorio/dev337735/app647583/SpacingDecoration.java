/*
 * Works out the half spacing in pixels once, truncating, and gives every cell that inset on all
 * four sides, so the grid's outer edges get only half a spacing.
 */
package com.mivorio.dev337735.app647583;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Spaces a grid's cells: half the spacing on each side, so neighbours are a whole spacing apart. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
	private final int halfSpace;

	public SpacingDecoration(final Context context, final float dp) {
		// Example: 8 dp at density 2 is 16 px, so halfSpace is 8; 3 dp at density 1.5 is 4.5 px,
		// which halves to 2.25 and is cut to 2.
		halfSpace = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) / 2);
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
			final RecyclerView.State state) {
		outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
	}
}

/*
 * A single callback that receives the tapped entry's adapter position.
 */
package com.mivorio.dev337735.app647583;

/** Told of a tap on the grid entry at an adapter position. */
public interface ItemClickListener {
	void onItemClick(int index);
}

/*
 * An item with no fields: writeToParcel writes nothing and createFromParcel reads nothing and
 * returns a fresh item, so any item comes back from a Parcel as a new empty one.
 */
package com.mivorio.dev337735.app647583;

import android.os.Parcel;
import android.os.Parcelable;

/** The audio item that a paused playback reports. */
public class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
	}
}

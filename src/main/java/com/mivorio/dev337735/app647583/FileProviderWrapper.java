package com.mivorio.dev337735.app647583;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Gives the content Uri under which the app's FileProvider shares a file. */
public final class FileProviderWrapper {
	private FileProviderWrapper() {
	}

	public static Uri getUriForFile(final Context context, final String authority, final File file) {
		return FileProvider.getUriForFile(context, authority, file);
	}
}

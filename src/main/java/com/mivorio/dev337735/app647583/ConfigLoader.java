/*
 * Returns the config_value integer resource; Resources throws NotFoundException when that resource
 * is missing.
 */
package com.mivorio.dev337735.app647583;

import android.content.Context;

/** Reads the app's configuration value from its resources. */
public final class ConfigLoader {
	private ConfigLoader() {
	}

	public static int load(final Context context) {
		return context.getResources().getInteger(R.integer.config_value);
	}
}

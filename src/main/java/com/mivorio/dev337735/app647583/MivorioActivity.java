/*
 * A template base class. Subclasses override the hooks, whose defaults here are empty strings,
 * empty arrays, false or nothing. initActivity then calls the theme, content and title hooks in
 * that order.
 */
package com.mivorio.dev337735.app647583;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. A screen overrides what sets it apart and calls initActivity() from
 * onCreate to apply its theme, content and title.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/** Answers whether the ad setting that a screen passes turns its ads on. */
	public static class AdPolicy {
		public boolean isEnabled(final Context context, final String setting) {
			// Only the exact string "none" turns ads off; any other value, null included, counts
			// as on.
			return !"none".equals(setting);
		}
	}

	/** Answers whether the setting that a screen passes turns its ads on. */
	public static class SettingHelper extends AdPolicy {
		public boolean check(final Context context, final String setting) {
			return isEnabled(context, setting);
		}
	}

	protected String getActivityType() {
		return "";
	}

	protected String getActivityTitle() {
		// Defaults to whatever title the activity already has.
		return getTitle().toString();
	}

	protected void setContentLayout() {
	}

	public String[] getActivityClasses() {
		return new String[0];
	}

	protected boolean isFlagEnabled() {
		return false;
	}

	protected boolean isAdEnabled() {
		return false;
	}

	protected boolean checkSetting() {
		return false;
	}

	protected boolean isContentActivity() {
		return false;
	}

	/** The theme that the manifest gives this screen, or else the application. */
	public int getThemeResId() {
		try {
			// getThemeResource gives the activity's own theme, or the application's theme when the
			// activity sets none.
			return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
		} catch (final PackageManager.NameNotFoundException e) {
			return getApplicationInfo().theme;
		}
	}

	public void refreshAds() {
	}

	protected void initActivity() {
		// The theme must be set before content is inflated, or the views would be built with the
		// previous theme.
		setTheme(getThemeResId());
		setContentLayout();
		setTitle(getActivityTitle());
	}
}

package com.alnevan.aktwear.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the locale the app's resources are read in.
 */
public class LanguageConfig {

	/**
	 * Sets the default locale and updates the configuration of both the given context's resources
	 * and the application's, so strings read afterwards from either come in that language.
	 */
	public static void setLanguage(Context context, Locale locale) {
		Locale.setDefault(locale);
		update(context.getResources(), locale);
		Context app = context.getApplicationContext();
		if (app != null && app.getResources() != context.getResources()) {
			update(app.getResources(), locale);
		}
	}

	private static void update(Resources res, Locale locale) {
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}

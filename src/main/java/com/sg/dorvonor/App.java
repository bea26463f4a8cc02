/*
 * Keeps the running Application in a static field and, on creation, opens the private preferences
 * store and initialises the shared ImageLoader with its default configuration, so both are ready
 * before any activity runs.
 */
package com.sg.dorvonor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the shared preferences that LoginHelper keeps the login in, and sets up
 * the image loader that the banners and lists use.
 */
public class App extends Application {

	private static App instance;
	public SharedPreferences prefs;

	public static App getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until onCreate has run, instance is null and getContext would throw.
		instance = this;
		prefs = getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

/*
 * At process start, stores the application context in a static field for code with no context of
 * its own. It also sets up the shared ImageLoader with default settings so that later displayImage
 * calls work.
 */
package com.lanlevel.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps its context for the code that has no other, and sets up the image
 * loader that shows the avatars.
 */
public class FolrApplication extends Application {

	/**
	 * Null until onCreate runs, so getAppContext returns null before then.
	 */
	private static Context context;

	public static Context getAppContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

package com.lanlevel.common;
import android.app.Application;
import android.content.Context;
public class FolrApplication extends Application {
	private static Context context;
	public static Context getAppContext() { return context; }
	@Override public void onCreate() { super.onCreate(); context = getApplicationContext(); }
}

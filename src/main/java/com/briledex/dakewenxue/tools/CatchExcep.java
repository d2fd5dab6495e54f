package com.briledex.dakewenxue.tools;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** The application: keeps the open screens and finishes them all when an uncaught error ends the app. */
public class CatchExcep extends Application implements Thread.UncaughtExceptionHandler {
	private final List<Activity> activities = new ArrayList<Activity>();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CatchExcep instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CatchExcep getInstance() {
		return instance;
	}

	public void init() {
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		for (Activity activity : activities) {
			activity.finish();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

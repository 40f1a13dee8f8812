package com.android.sns.sdk.base;

import android.app.Application;

/**
 * The SDK's application, created by the host from the manifest. It keeps itself as the instance
 * in onCreate.
 */
public class SnsApplicationCtrl extends Application {
	private static SnsApplicationCtrl instance;

	/**
	 * Null until the host has run onCreate, so callers must not read it before then.
	 */
	public static SnsApplicationCtrl getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics and auto-update service, which cannot be had here: every call does
 * nothing.
 */
public final class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}

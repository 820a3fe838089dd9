/*
 * Defines lifecycle callbacks that a listener may implement. Each has an empty default, and the
 * two deprecated result hooks return false unless they are overridden.
 */
package com.ellelin.mobile.android;

import android.content.Intent;

public interface ActivityLifecycleListener {
	default void onCreate(){}

	default void onStart(){}

	default void onResume(){}

	default void onPause(){}

	default void onStop(){}

	default void onDestroy(){}

	@Deprecated
	default boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return false;
	}

	@Deprecated
	default boolean onRequestPermissionsResult(int requestCode,
											   String[] permissions,
											   int[] grantResults) {
		return false;
	}
}

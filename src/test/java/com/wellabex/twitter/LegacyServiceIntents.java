/*
 * Installs itself as Robolectric's shadow for the hidden ContextImpl class, which is why it gives
 * the class by name and sets isInAndroidSdk to false; every context in a test run then checks
 * service intents through validateServiceIntent below.
 */
package com.wellabex.twitter;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the host: Android refuses an implicit service intent only from apps that target
 * Lollipop or later, and only warns for older ones such as this app; Robolectric refuses it always.
 * This shadow does what Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {

	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		// An intent that names a component or a package passes without a word; only one with
		// neither gets the warning.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		} else if (service.getComponent() == null && service.getPackage() == null) {
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}
}

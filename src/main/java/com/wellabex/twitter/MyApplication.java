package com.wellabex.twitter;

import android.app.Application;

/**
 * The application, holding the flags the screens share.
 */
public class MyApplication extends Application {
	/** Set when the follow state changed, so the timeline refreshes when it resumes. */
	public static boolean followingChanged;
	/** Set when a list subscription changed, so the lists are requested again. */
	public static boolean listsChanged;
}

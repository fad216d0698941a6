// Stand-in for the BugSense crash-report service: setup does nothing and nothing is sent.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	public static void setup(Context context, String apiKey) {
	}
}

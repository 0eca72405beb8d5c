/*
 * Holds one process-wide Android Context in a static field, null until setContext runs.
 */
package uk.co.obvetia.ravlib.platform.ui;

import android.content.Context;

public class AppContext {

	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}
}

/*
 * Opens a URL in whichever app handles ACTION_VIEW, started from the given activity.
 */
package logging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {
	public static void openUrl(String href, Activity activity) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
		activity.startActivity(i);
	}
}

package logging;

import android.content.Context;
import android.content.pm.PackageManager;

import uk.co.obvetia.ravlib.platform.ui.AppContext;

/**
 * The app's name and version as its package declares them, for crash reports.
 */
public class BuildInfo {

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The package's versionName, or "unknown" when it cannot be read.
	 */
	public static String getVersion() {
		Context context = AppContext.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknown";
		}
	}
}

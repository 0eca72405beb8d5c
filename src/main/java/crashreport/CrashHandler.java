/*
 * Chains an uncaught-exception handler in front of whatever default handler was already installed.
 * install captures the app name and version as a file prefix in static fields, and
 * writeCrashReport reads them later. On a crash, the first 254 characters of the stack trace go to
 * Tracking. If AppConfig is initialized, the full trace, app version and API level are also
 * written to a timestamped file in external storage. The exception is then passed to the previous
 * handler.
 */
package crashreport;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Formatter;

import config.AppConfig;
import logging.BuildInfo;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The handler that was default before install; every crash is forwarded to it last.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	// Used for naming crash dump files and as the log tag
	private static String crashPrefix = null;
	private static Context appContext = null;

	public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}
	
	public static void install(Context appContext) {
		Thread.UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// The instanceof check stops a second install from wrapping the handler again; repeat
		// calls change nothing, including the prefix and context.
		if (!(currentHandler instanceof CrashHandler)) {
			// make this a singleton

			crashPrefix = BuildInfo.getAppName(appContext) + "_"
					+ BuildInfo.getVersion();
			
			CrashHandler.appContext = appContext;

			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
					Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	private static void writeCrashReport(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);

		try {
			Calendar now = Calendar.getInstance();
			Formatter f = new Formatter();
			// Gives names like prefix_YYYY-MM-DD__HH_MM_SS; Calendar.MONTH counts from 0, hence
			// the +1 below.
			String formatString = crashPrefix + "_%04d-%02d-%02d__%02d_%02d_%02d";
			String crashFileName = f.format(formatString, now.get(Calendar.YEAR),
					now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE), now.get(Calendar.SECOND)).toString();
			f.close();
			
			File sdcard = Environment.getExternalStorageDirectory();
			String prefix = sdcard.getAbsolutePath();
			BufferedWriter out = new BufferedWriter(new FileWriter(prefix + "/"
					+ crashFileName+".crash"));
			// The version line is written only if install has run and stored a context.
			if (appContext != null) {
				String appVer = BuildInfo.getVersion();
				out.write("App version: "+appVer+"\n");
			}
			out.write("Android Api level: " +Build.VERSION.SDK_INT+"\n\n");
			out.write(sw.toString());
			out.flush();
			out.close();
		} catch (FileNotFoundException fnf) {
			Tracking.logMessage(crashPrefix,
					"Unable to output crash dump: " + fnf.getMessage());
			Tracking.logMessage(
					crashPrefix,
					"Either SD card not inserted, or permission not granted in Manifest (android.permission.WRITE_EXTERNAL_STORAGE)");
		} catch (Exception ioe) {
			Tracking.logMessage(crashPrefix,
					"Unable to output crash dump: " + ioe.getMessage());
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);

		String msg = sw.toString();

		// Keeps only the first 254 characters of the trace for Tracking; the file report gets the
		// full text.
		if (msg.length() > 254)
			msg = msg.substring(0, 254);

		// A failure inside Tracking is swallowed so the file report and the previous handler still
		// run.
		try {
			Tracking.logError(t.getName(), msg, "class?!?");
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
		}

		// A local crash file is written once AppConfig is initialized.
		if (!AppConfig.isUninitialized()) {
			writeCrashReport(ex);
		}
		// Runs last so that the report and the file are written before the previous handler sees
		// the crash.
		defaultHandler.uncaughtException(t, ex);
	}

}

/*
 * Log sink that sends each message to Android's Log at a level chosen by number: 1 error, 2
 * warning, 3 info, 4 debug, anything else verbose. While the static enabled flag is set, it also
 * writes a tab-separated line to a log file. The file is opened on the first write, named
 * tag_timestamp.log, and its stream is kept for later writes. If opening fails, enabled is
 * cleared, which stops file logging for every instance.
 */
package logging;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;

public class FileLogger implements LogSink {
	public static String tag = "Rav";

	public static boolean enabled = false;

	private FileOutputStream logStream = null;

	private FileOutputStream openLogStream() {
		if (logStream == null) {
			try {
				Time now = new Time();
				now.setToNow();
				Formatter f = new Formatter();
				// Time.month counts from 0, so +1 gives the calendar month.
				String timestamp = f.format("%04d-%02d-%02d_%02d%02d%02d",
						now.year, now.month + 1, now.monthDay, now.hour,
						now.minute, now.second).toString();
				f.close();
				
				String fileName = tag+"_"+timestamp+".log";
				logStream = openLogFile(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// enabled is static, so one failed open turns off file output for every FileLogger.
			if (logStream == null) {
				enabled = false;
			}
		}

		return logStream;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static FileOutputStream openLogFile(String logfile) throws FileNotFoundException {
		FileOutputStream fos;
		// From FROYO on, a new file goes in the public Downloads folder and is opened without
		// append; older versions append to a fixed path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			File sdcard = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			sdcard.mkdir();
			File file = new File(sdcard, logfile);
			fos = new FileOutputStream(file);
		} else {
			fos = new FileOutputStream("/mnt/sdcard/" + logfile, true);
		}
		return fos;
	}

	private void writeToFile(int level, String callerTag, String msg) {
		if (enabled) {
			FileOutputStream fos = openLogStream();
			if (fos != null) {
				// Each line holds the tag, level name, caller tag and message, separated by tabs
				// and ending in CRLF.
				String logMsg = tag + "\t" + RavLog.levelName(level) + "\t"
						+ callerTag + "\t" + msg + "\r\n";
				try {
					// FileOutputStream is unbuffered, so each line goes straight to the file;
					// getBytes uses the platform's default charset.
					fos.write(logMsg.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void write(int level, String callerTag, String msg) {
		String fullTag = tag + "[" + callerTag + "]";
		switch (level) {
		case 1:
			Log.e(fullTag, msg);
			break;
		case 2:
			Log.w(fullTag, msg);
			break;
		case 3:
			Log.i(fullTag, msg);
			break;
		case 4:
			Log.d(fullTag, msg);
			break;
		default:
			Log.v(fullTag, msg);
			break;
		}

		writeToFile(level, callerTag, msg);
	}

}

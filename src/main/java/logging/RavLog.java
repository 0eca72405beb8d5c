/*
 * Static logging front end: each method fixes a level from 1 (error) to 5 (verbose), and logAt
 * writes only when that level is at or below AppConfig.getLimit(). The sink is created as a
 * FileLogger on first write.
 */
package logging;

import config.AppConfig;

public class RavLog {

	static LogSink sink = null;

    public static String levelName( int level ) {
        String name = "???";
        switch ( level ) {
        case 0: name = "None"; break;
        case 1: name = "Error"; break;
        case 2: name = "Warning"; break;
        case 3: name = "Info"; break;
        case 4: name = "Debug"; break;
        case 5: name = "Verbose"; break;
        }
        return name;
    }

	private static LogSink getSink() {
		if( sink == null ) {
			sink = new FileLogger();
		}
		return sink;
	}

	public static void info(String tag, String message) {
		logAt(tag, message, 3);
	}

	private static void logAt( String tag, String message, int logLevel ) {
        // With a limit of 3, error, warning and info pass while debug and verbose are dropped.
        if( AppConfig.getLimit() >= logLevel ) {
			getSink().write(logLevel, tag, message);
		}
	}

	public static void warning(String tag, String message) {
        logAt(tag, message, 2);
	}

	public static void error(String tag, String message) {
        logAt(tag, message, 1);
	}

	public static void debug(String tag, String message) {
        logAt(tag, message, 4);
	}

	public static void verbose(String tag, String message) {
        logAt(tag, message, 5);
	}

}

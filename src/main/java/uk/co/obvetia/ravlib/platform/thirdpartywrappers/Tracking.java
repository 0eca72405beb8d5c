/*
 * Routes analytics calls to Flurry, enabled by a non-empty AppConfig key, and to Google Analytics,
 * enabled by a non-empty AppConfig alias. Most public methods catch both Exception and Error and
 * report them through logMessage, which writes a RavLog error. The Google Analytics tracker is
 * shared static state built by initGoogleAnalytics from startSession or getTracker. sendHit reads
 * that tracker, so one of those methods must run before events are sent while Google Analytics is
 * enabled.
 */
package uk.co.obvetia.ravlib.platform.thirdpartywrappers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import config.AppConfig;
import crashreport.CrashHandler;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.ui.RavApplication;

public class Tracking {
    private static Tracker tracker;
    private static GoogleAnalytics analytics;


    /**
     * Page views go only to Flurry; the tracked activities handle Google Analytics screen names.
     */
    public static void logPageView() {
        try {
            if (isFlurryEnabled()) {
                FlurryAgent.onPageView();
            }
        } catch (Exception ex) {
            logMessage("RavTracking", "Exception in onPageView() - " + ex.toString());
        } catch (Error er) {
            logMessage("RavTracking", "Error in onPageView() - " + er.toString());
        }
    }


    /**
     * The Flurry settings are applied before onStartSession so they take effect for the session it
     * opens; Google Analytics is set up separately, even when Flurry is off.
     */
    public static void startSession(Context context) {
        try {
            if (isFlurryEnabled()) {
                FlurryAgent.setLogEnabled(false);
                // Without an application context the crash handler is not installed and Flurry's
                // exception capture setting stays as it was.
                if (RavApplication.getAppContext() != null ) {
                    CrashHandler.install(RavApplication.getAppContext());
                    // The crash handler is installed first, so Flurry leaves
                    // uncaught exceptions to it.
                    FlurryAgent.setCaptureUncaughtExceptions(false);
                }
                FlurryAgent.setReportLocation(false);
                FlurryAgent.onStartSession(context, AppConfig.getKey());
            } else {
                logMessage("RavTracking", "Empty Flurry key!!!!!!!!!!!!!!!!!!!!!!" + " ********************************************************");

            }

            if (isGoogleAnalyticsEnabled()) {
                initGoogleAnalytics(context);
            }
        } catch (Exception ex) {
            logMessage("RavTracking", "Exception in startSession() - " + ex.toString());
        } catch (Error er) {
            logMessage("RavTracking", "Error in startSession() - " + er.toString());
        }
    }


    /**
     * Flurry gets the event only when event logging is also enabled; trackEventName still goes
     * through sendHit, which sends nothing when no alias is configured.
     */
    public static void logEvent(String eventName) {
        try {
            // Use Flurry if it's setup
            if (isFlurryEnabled() && isEventLoggingEnabled()) {
                FlurryAgent.logEvent(eventName);
            }
            // Always use Google Analytics
            trackEventName(eventName);
            recordCrashlytics(eventName);
        } catch (Exception ex) {
            logMessage("RavTracking", "Exception in logEvent(" + eventName + ") - " + ex.toString());
        } catch (Error er) {
            logMessage("RavTracking", "Error in logEvent("  + eventName + ") - " + er.toString());
        }
    }


    /**
     * Never throws: its own failures are printed and swallowed, so the catch blocks in other
     * methods can call it without recursing.
     */
    public static void logMessage(String tag, String message) {
        try {
            RavLog.error(tag, message);
            recordCrashlytics(tag + " : " + message);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }


    /**
     * A null message becomes "(null)" before it reaches Flurry or the failure log line; the error
     * is sent to Flurry only.
     */
    public static void logError(String errorId, String message, String throwable) {
        try {
            if (message == null) {
                message = "(null)";
            }

            if (isFlurryEnabled()) {
                FlurryAgent.onError(errorId, message, throwable);
            }
        } catch (Exception ex) {
            logMessage("RavTracking", "Exception in logError(" + errorId + ", " + message + ", " + throwable + ") - " + ex.toString());
        } catch (Error er) {
            logMessage("RavTracking", "Error in logError(" + errorId + ", " + message + ", " + throwable + ") - " + er.toString());
        }
    }


    private static void sendHit(String category, String action, String label, long value) {
        // Empty values become "." before sending; e.g. sendHit("", "", "Bus", 0) sends category
        // ".", action ".", label "Bus" and value "0".
        if ( isGoogleAnalyticsEnabled() ) {
            // Build and send an Event.
            if ( category != null && category.length() == 0) {
                category = ".";
            }
            if ( action == null || action.length() == 0) {
                action = ".";
            }
            if ( label == null || label.length() == 0) {
                label = ".";
            }

            Map<String, String> build = new HashMap<String, String>();

            // An event hit under the analytics field names: type, category, action, label, value.
            build.put("&t", "event");
            build.put("&ec", category);
            build.put("&ea", action);
            build.put("&el", label);
            build.put("&ev", String.valueOf(value));

            tracker.send(build);
        }
    }


    /**
     * Only the throwable's toString is logged, not its stack trace.
     */
    public static void logException(String tag, Throwable cause) {
        logMessage(tag, cause.toString());
    }

    /**
     * Each map entry becomes a separate Google Analytics event: "Share" with {place=Abbey} sends
     * category "Share", action "place", label "Abbey", value 0. A null map makes the loop throw,
     * and the exception is caught and logged.
     */
    public static void logEventWithParams(String eventName, Map<String, String> articleParams) {
        try {
            // Use Flurry if it's setup
            if (isFlurryEnabled() && isEventLoggingEnabled() ) {
                FlurryAgent.logEvent(eventName, articleParams);
            }

            // Always use Google Analytics
            for ( String key : articleParams.keySet() ) {
                String value = articleParams.get(key);
                sendEvent(eventName, key, value);
            }
        } catch (Exception ex) {
            logMessage("RavTracking", "Exception in logEvent(" + eventName + ", ...) - " + ex.toString());
        } catch (Error er) {
            logMessage("RavTracking", "Error in logEvent(" + eventName + ", ...) - " + er.toString());
        }
    }


    /**
     * Builds the tracker on first use if startSession has not already built it.
     */
    public static Tracker getTracker(Context context) {
        if ( tracker == null ) {
            initGoogleAnalytics(context);
        }
        return tracker;
    }


    public static void recordCrashlytics(String message) {
        // Nothing is recorded; only checks whether Crashlytics is configured.
        if (isCrashlyticsEnabled()) {
        }
    }


    private static void sendEvent(String category, String action, String label) {
        sendHit(category, action, label, 0);
    }


    /**
     * startSession passes the same key to FlurryAgent.onStartSession.
     */
    public static boolean isFlurryEnabled() {
        String key = AppConfig.getKey();
        return ( key != null && key.length()>0);
    }


    /**
     * Called from the tracked activities' onStop to close the Flurry session opened in onStart.
     */
    public static void endSession(Context context) {
        try {
            if (isFlurryEnabled()) {
                FlurryAgent.onEndSession(context);
            }
        } catch (Exception ex) {
            logMessage("RavTracking", "Exception in endSession() - " + ex.toString());
        } catch (Error er) {
            logMessage("RavTracking", "Error in endSession() - " + er.toString());
        }
    }


    private static void trackEventName(String eventName) {
        sendHit(eventName, ".", ".", 0);
    }


    /**
     * The alias is both this switch and the tracker id passed to newTracker.
     */
    public static boolean isGoogleAnalyticsEnabled() {
        String alias = AppConfig.getAlias();
        return (alias != null && alias.length() > 0);
    }


    /**
     * Each call replaces the shared tracker with a new one, so startSession rebuilds it on every
     * activity start.
     */
    private static void initGoogleAnalytics(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        String alias = AppConfig.getAlias();

        tracker = analytics.newTracker(alias);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }


    /**
     * Reads the com.crashlytics.ApiKey entry from the app's manifest meta-data. Any exception,
     * such as a null context, a missing meta-data bundle or an unknown package, leaves the result
     * false.
     */
    public static boolean isCrashlyticsEnabled() {
        boolean crashlyticsEnabled = false;
        try {
            Context ctx = RavApplication.getAppContext();
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String key = bundle.getString("com.crashlytics.ApiKey");
            if ( key != null && key.length()>0 ) {
                crashlyticsEnabled = true;
            }
        } catch (Exception ex) {
        }
        return crashlyticsEnabled;
    }


    private static boolean isEventLoggingEnabled() {
        return AppConfig.isAvailable();
    }
}

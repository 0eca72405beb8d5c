package uk.co.obvetia.ravlib.platform.thirdpartywrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

/**
 * 3rd party wrapper.
 * <p/>
 * - Launch external apps
 */
public class RavAppLauncher {
    /**
     * The store holding an app's listing; launchStoreListing opens Google Play.
     */
    public interface AppStore {
    }

    private static RavAppLauncher.AppStore appStore = null;

    private static List<PackageInfo> packages = null;


    /**
     * Opens the store page for this app's own package.
     */
    public static void launchStoreListing(Activity activity) {
        openAppStore(activity, activity.getPackageName());
    }


    public static void openAppStore(Activity activity, String appId) {
        String oPackage = "market://details?id=" + appId; //App ID
        String oWebLink = "https://play.google.com/store/apps/details?id=" + appId; //URL
        openWithFallback(activity, oPackage, oWebLink);
    }


    /**
     * Tries the app-specific URI first. If starting it throws, for example when no app handles the
     * scheme, the web link opens instead. Exceptions from the fallback reach the caller.
     */
    private static void openWithFallback(Context context, String oPackage, String oWebLink) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(oPackage)));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(oWebLink)));
        }
    }


    /**
     * Launch YouTube
     *
     * @param username YouTube username
     */
    public static void launchYouTube(String username, Activity activity) {
        // Just launch webpage
        String url = "http://www.youtube.com/user/" + username;
        // Throws ActivityNotFoundException if nothing can handle the URL; there is no fallback
        // here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }


    /**
     * Launch Twitter
     *
     * @param handle Twitter handle
     */
    public static void launchTwitter(String handle, Activity activity) {
        String oPackage = "twitter://user?screen_name=" + handle; //App ID
        String oWebLink = "https://m.twitter.com/" + handle; //URL
        openWithFallback(activity, oPackage, oWebLink);
    }


    /**
     * Launch Facebook
     *
     * @param url Facebook group URL
     */
    public static void launchFacebook(String url, Activity activity) {
        // The page URL is appended as given; the fallback opens that same URL directly.
        String oPackage = "fb://facewebmodal/f?href=" + url; //App ID
        openWithFallback(activity, oPackage, url);
    }


    /**
     * Launch Flickr
     *
     * @param username Flickr username
     */
    public static void launchFlickr(String username, Activity activity) {
        String url = "http://www.flickr.com/groups/" + username + "/";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}

/*
 * Lazily created singleton that holds whether app notifications are on, backed by the shared
 * preferences file named in Constants. Reading happens once, at construction. Each change through
 * the setter is written back straight away.
 */
package uk.org.mibenia.placestovisit;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.obvetia.ravlib.platform.ui.AppContext;

public class NotificationSettings {
    private static NotificationSettings instance = null;

    private boolean notificationsEnabled;

    public NotificationSettings() {
        // Starts as true, then loadSettings overwrites it with the stored value. It stays true
        // when nothing has been stored yet.
        notificationsEnabled = true;
        loadSettings();
    }

    public static NotificationSettings getInstance() {
        if (instance == null)
            instance = new NotificationSettings();
        return instance;
    }

    private void loadSettings() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        // This key must match the one written in saveSettings.
        notificationsEnabled = prefs.getBoolean("AppNotifications", true);
    }

    private void saveSettings() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("AppNotifications", notificationsEnabled);

        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded. That result is ignored here.
        editor.commit();
    }

    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
        saveSettings();
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

}

package com.mirotia.aermatic.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotia.aermatic.models.User;

/**
 * The app's settings and the signed-in user's session, kept in one preferences file. Each value
 * is written and read under one key below.
 */
public class AppSharedPreferences {
    /**
     * Renaming the file or a key below leaves the values stored under the old name unread. The
     * user then counts as signed out and the demo shows again.
     */
    private static final String PREFERENCES_NAME = "app_preferences";

    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_FIRMWARE_VERSION = "firmware_version";
    private static final String KEY_FIRMWARE_DETAIL = "firmware_detail";
    private static final String KEY_FIRMWARE_UPDATE_ALERT = "firmware_update_alert";
    private static final String KEY_HAS_NOTIFICATION = "has_notification";
    private static final String KEY_DISPLAY_NOTIFICATION = "display_notification";

    private SharedPreferences preferences;

    public AppSharedPreferences(Context context) {
        // The application context, so this object can outlive the Activity or Service that made it
        // without keeping that Activity or Service alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs the user in: keeps the id and the access token the server calls need.
     */
    public void saveUserPreferences(User user) {
        // One edit, so the flag, id and token are stored together. apply writes to disk in the
        // background, and the values are readable at once.
        preferences.edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_USER_ID, user.getUserId())
                .putString(KEY_ACCESS_TOKEN, user.getAccessToken())
                .apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public String getUserId() {
        // Null until a user has signed in.
        return preferences.getString(KEY_USER_ID, null);
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * True until the app demo has been shown once.
     */
    public boolean isFirstTime() {
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setIsFirstTime(boolean isFirstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME, isFirstTime).apply();
    }

    /**
     * The newest firmware known; the one the app ships with until the server names a newer one.
     */
    public String getFirmwareVersion() {
        // Once a value is stored it wins, even over a newer default shipped in a later build.
        return preferences.getString(KEY_FIRMWARE_VERSION, Constants.LATEST_FIRMWARE);
    }

    public void setFirmwareVersion(String firmwareVersion) {
        preferences.edit().putString(KEY_FIRMWARE_VERSION, firmwareVersion).apply();
    }

    /**
     * The JSON text of the newest firmware's details ("version", "path", "checksum"); empty until
     * the server names one.
     */
    public String getFirmwareDetail() {
        return preferences.getString(KEY_FIRMWARE_DETAIL, "");
    }

    public void setFirmwareDetail(String firmwareDetail) {
        preferences.edit().putString(KEY_FIRMWARE_DETAIL, firmwareDetail).apply();
    }

    public void setFirmwareUpdateAlert(boolean firmwareUpdateAlert) {
        preferences.edit().putBoolean(KEY_FIRMWARE_UPDATE_ALERT, firmwareUpdateAlert).apply();
    }

    /**
     * True while there are notifications the user has not seen.
     */
    public boolean hasNotification() {
        return preferences.getBoolean(KEY_HAS_NOTIFICATION, false);
    }

    public void setHasNotification(boolean hasNotification) {
        preferences.edit().putBoolean(KEY_HAS_NOTIFICATION, hasNotification).apply();
    }

    /**
     * Whether device alerts are raised; on unless turned off.
     */
    public boolean isDisplayNotification() {
        return preferences.getBoolean(KEY_DISPLAY_NOTIFICATION, true);
    }
}

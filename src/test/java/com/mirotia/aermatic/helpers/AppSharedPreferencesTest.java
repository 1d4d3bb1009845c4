/*
 * Checks AppSharedPreferences against the app's shared preferences storage. It covers the defaults
 * with nothing stored and values written by one instance and read by a fresh one. It also covers
 * AppUtility's time-window check across midnight.
 */
package com.mirotia.aermatic.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mirotia.aermatic.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSharedPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingStoredGivesWhatTheCallersStartFrom() {
        // With nothing stored: not logged in, first time, firmware Constants.LATEST_FIRMWARE,
        // empty firmware detail, no notification, and display turned on.
        AppSharedPreferences preferences = new AppSharedPreferences(context);

        assertFalse(preferences.isLoggedIn());
        assertTrue(preferences.isFirstTime());
        assertEquals(Constants.LATEST_FIRMWARE, preferences.getFirmwareVersion());
        assertEquals("", preferences.getFirmwareDetail());
        assertFalse(preferences.hasNotification());
        assertTrue(preferences.isDisplayNotification());
    }

    @Test
    public void writtenValuesAreReadBackByAnotherInstance() {
        User user = new User();
        user.setUserId("u1");
        user.setAccessToken("token-1");
        AppSharedPreferences writer = new AppSharedPreferences(context);
        // After saveUserPreferences, a second instance reports the user as logged in with the same
        // id and token.
        writer.saveUserPreferences(user);
        writer.setIsFirstTime(false);
        writer.setFirmwareVersion("1.30");
        writer.setFirmwareDetail("{\"version\":\"1.30\"}");
        writer.setHasNotification(true);

        // A new instance can only return these values by reading them from storage, not from the
        // writer's fields.
        AppSharedPreferences reader = new AppSharedPreferences(context);
        assertTrue(reader.isLoggedIn());
        assertEquals("u1", reader.getUserId());
        assertEquals("token-1", reader.getAccessToken());
        assertFalse(reader.isFirstTime());
        assertEquals("1.30", reader.getFirmwareVersion());
        assertEquals("{\"version\":\"1.30\"}", reader.getFirmwareDetail());
        assertTrue(reader.hasNotification());
    }

    @Test
    public void anOvernightWindowHoldsTheTimesOnBothSidesOfMidnight() throws Exception {
        // The window 22:00 to 02:00 wraps midnight: 23:00 is after its start and 01:00 is before
        // its end, so both times fall inside.
        assertTrue(AppUtility.isTimeBetweenTwoTime("22:00:00", "02:00:00", "23:00:00"));
        assertTrue(AppUtility.isTimeBetweenTwoTime("22:00:00", "02:00:00", "01:00:00"));
    }
}

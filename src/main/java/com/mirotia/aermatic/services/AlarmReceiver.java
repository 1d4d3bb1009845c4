/*
 * Turns an alarm broadcast into an alert for one device. onReceive loads the device named in the
 * intent's extras. triggerNotification then checks the alarm type against the device's stored
 * battery or refill level and the user's display setting. Each match posts a system notification
 * through sendNotification and records it through saveNotification. The helpers read the device,
 * the alarm type and the context from fields that onReceive sets on each broadcast, so they only
 * work after those assignments.
 */
package com.mirotia.aermatic.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.NotificationRepository;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.Notifications;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmReceiver";

    private AppSharedPreferences appSharedPreferences;
    private NotificationManagerCompat notificationManagerCompat;
    private DeviceRepository deviceRepository;
    private NotificationRepository notificationRepository;
    private AerDevice aerDevice;
    /**
     * Alarm type taken from the extras. A null value silences every alert, and sendNotification
     * compares against it again to choose the screen to open.
     */
    private String notificationType = "";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        appSharedPreferences = new AppSharedPreferences(context);
        deviceRepository = new DeviceRepository(context);
        notificationRepository = new NotificationRepository(context);
        notificationManagerCompat = NotificationManagerCompat.from(context);
        this.context = context;

        // A missing "aerDeviceId" extra reads as 0 from getInt, which skips the log below but is
        // still passed to the lookup.
        int deviceId = intent.getExtras().getInt("aerDeviceId");
        notificationType = intent.getExtras().getString("notificationType");

        if (deviceId > 0) {
            Log.d(TAG, "device id " + deviceId);
        }

        // When no device matches, aerDevice stays null and triggerNotification does nothing.
        aerDevice = deviceRepository.getDeviceById(deviceId);

        triggerNotification();
    }

    private void triggerNotification() {
        if (aerDevice != null && notificationType != null) {
            String deviceName = context.getString(R.string.device) + " : " + aerDevice.getDevicePersonalisedName();
            boolean push_notification = appSharedPreferences.isDisplayNotification();

            //Low Battery
            if (notificationType.equals("battery_low") && push_notification && aerDevice.getBatteryLevel() >= 2700 && aerDevice.getBatteryLevel() <= 2799) {
                String message = context.getString(R.string.low_battery_alert);
                sendNotification(
                        deviceName,
                        message,
                        "ChannelBattery",
                        R.drawable.ic_battery_low,
                        AppUtility.getRandomNumber()
                );
                saveNotification(deviceName, message, "battery_low", aerDevice);
            }

            //Low Refill
            if ((notificationType.equals("low_refill") || notificationType.equals("very_low_refill")) && push_notification && aerDevice.getRefillLevel() <= 7 && aerDevice.getRefillLevel() > 2) {
                String message;
                String type;

                // Levels 3 to 5 give the very-low message and type, and levels 6 and 7 give the
                // low one. For example, a "low_refill" alarm at level 4 is saved as
                // "very_low_refill".
                if (aerDevice.getRefillLevel() <= 5 && aerDevice.getRefillLevel() > 2) {
                    message = context.getString(R.string.push_very_low_refill_alert);
                    type = "very_low_refill";
                } else {
                    message = context.getString(R.string.push_low_refill_alert);
                    type = "low_refill";
                }

                sendNotification(
                        deviceName,
                        message,
                        "ChannelRefill",
                        R.drawable.ic_low_refill_level,
                        AppUtility.getRandomNumber()
                );
                saveNotification(deviceName, message, type, aerDevice);
            }
        }
    }

    /**
     * Stores one alert for the in-app list, tagged with the device's MAC address and the logged-in
     * user id, then sets the preference flag that marks unseen notifications.
     */
    private void saveNotification(String title, String message, String type, AerDevice aerDevice) {
        Notifications notifications = new Notifications();
        notifications.setDeviceMacId(aerDevice.getMacAddress());
        notifications.setTitle(title);
        notifications.setMessage(message);
        notifications.setType(type);
        notifications.setSource("in-app");
        notifications.setUserId(appSharedPreferences.getUserId());
        notificationRepository.addNotification(notifications);
        appSharedPreferences.setHasNotification(true);
    }

    /**
     * Builds and posts a high-priority notification on the given channel, using the same title and
     * message that saveNotification stores. Because notify replaces any notification already
     * showing with the same id, the id from AppUtility.getRandomNumber() decides whether a new
     * alert stacks or replaces.
     */
    private void sendNotification(String title, String message, String channelId, int smallIcon, int notificationId) {
        Intent intentForApp = new Intent(context, HomeActivity.class);
        int requestCode = 0;

        // A "low_refill" or "very_low_refill" alarm opens the refill screen; a per-device request
        // code (1000 + device id) keeps each device's PendingIntent separate, while every other
        // case shares code 0.
        if (notificationType.equals("low_refill") || notificationType.equals("very_low_refill")) {
            Log.d(TAG, "fragment " + "BuyRefillFragment");

            intentForApp.putExtra("openFragment", "BuyRefillFragment");
            requestCode = 1000 + aerDevice.getDeviceId();
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intentForApp, 0);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.replaceAll(System.getProperty("line.separator"), " ")))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build();

        notificationManagerCompat.notify(notificationId, notification);
    }
}

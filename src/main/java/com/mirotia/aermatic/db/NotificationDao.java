package com.mirotia.aermatic.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.mirotia.aermatic.models.Notifications;

import java.util.List;

/**
 * Notifications in notifications. Implemented by NotificationDao_Impl; the annotations record the
 * SQL it runs. A push is known by its user, the barcode it names (kept as the device) and its type.
 */
@Dao
public interface NotificationDao {
    @Query("SELECT * FROM notifications WHERE user_id = :userId ORDER BY created_at DESC, notification_id DESC")
    List<Notifications> getNotifications(String userId);

    /**
     * Returns a count, not a flag; 0 means no such push is stored. A null argument matches no row,
     * because = never matches NULL.
     */
    @Query("SELECT count(notification_id) FROM notifications WHERE user_id = :userId AND device_mac_id = :aermaticBarcode AND type = :pushType")
    int isPushNotificationExists(String userId, String aermaticBarcode, String pushType);

    /**
     * A plain insert aborts on a notification_id that is already taken; pass 0 to get a new id.
     */
    @Insert
    void addNotification(Notifications notification);

    @Delete
    void deleteNotification(Notifications notification);

    @Query("DELETE FROM notifications WHERE user_id = :userId AND device_mac_id = :aermaticBarcode AND type = :pushType")
    void deletePushNotifications(String userId, String aermaticBarcode, String pushType);
}

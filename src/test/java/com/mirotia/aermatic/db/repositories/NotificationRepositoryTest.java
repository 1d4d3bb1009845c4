/*
 * Checks that NotificationRepository keeps notifications per user, returns one user's list newest
 * first with createdAt stamped and an icon picked from the type, and that deleting one row leaves
 * the user's other row and the other user's notifications in place.
 */
package com.mirotia.aermatic.db.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.Notifications;

import org.junit.Test;

import java.util.List;

public class NotificationRepositoryTest extends RepositoryTestBase {

    /**
     * The message is set equal to the type so rows can be told apart by message; device, title and
     * source are the same for every notification.
     */
    private static Notifications notification(String userId, String type) {
        Notifications notification = new Notifications();
        notification.setDeviceMacId("AA:BB:CC:DD:EE:01");
        notification.setTitle("Device : Hall");
        notification.setMessage(type);
        notification.setType(type);
        notification.setSource("in-app");
        notification.setUserId(userId);
        return notification;
    }

    @Test
    public void notificationsAreListedNewestFirstForTheirUserAndDeleted() {
        NotificationRepository repository = new NotificationRepository(context);
        repository.addNotification(notification("u1", "battery_low"));
        repository.addNotification(notification("u1", "low_refill"));
        repository.addNotification(notification("u2", "battery_low"));

        List<Notifications> mine = repository.getNotifications("u1");

        assertEquals(2, mine.size());
        // "low_refill" was added second but comes first, showing the newest-first order.
        assertEquals("low_refill", mine.get(0).getMessage());
        assertNotNull(mine.get(0).createdAt);
        // getResourceIcon maps type "low_refill" to ic_low_refill_level and "battery_low" to
        // ic_battery_low.
        assertEquals(R.drawable.ic_low_refill_level, mine.get(0).getResourceIcon());
        assertEquals(R.drawable.ic_battery_low, mine.get(1).getResourceIcon());

        // The object deleted is the one read back, so it carries its stored id.
        repository.deleteNotification(mine.get(0));
        List<Notifications> left = repository.getNotifications("u1");
        assertEquals(1, left.size());
        assertEquals("battery_low", left.get(0).getMessage());
        assertEquals(1, repository.getNotifications("u2").size());
    }
}

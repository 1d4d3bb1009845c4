/*
 * Stores and queries a user's notifications through the NotificationDao of the shared AppDatabase.
 * Reads run a background task and block on get(); on failure they return null, or 0 for the
 * existence check. Writes start a task and return at once. Push notifications are matched on three
 * values: user id, barcode and push type. The static appDatabase is set by the constructor and
 * read by the private static tasks, so an instance must exist before any task runs.
 */
package com.mirotia.aermatic.db.repositories;

import android.content.Context;
import android.os.AsyncTask;

import com.mirotia.aermatic.db.AppDatabase;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.Notifications;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class NotificationRepository {
    public static final String TAG = "NotificationRepository";
    /**
     * Shared by all instances and tasks. Each new repository replaces it with the instance from
     * DatabaseClient.
     */
    private static AppDatabase appDatabase;
    private Context context;

    public NotificationRepository(Context context) {
        this.context = context;
        appDatabase = DatabaseClient.getInstance(context).getAppDatabase();
    }

    public List<Notifications> getNotifications(String userId) {
        try {
            List<Notifications> notificationsList = new GetNotificationsTask().execute(userId).get();
            return notificationsList;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must expect null as well as an empty list.
        return null;
    }

    /**
     * Returns whatever int the DAO query yields for the triple, or 0 after an exception.
     */
    public int isPushNotificationExists(String userId, String aermaticBarcode, String pushType) {
        try {
            // The argument order must match the task, which reads objects[0], [1] and [2] as user
            // id, barcode and push type.
            int exists = new CheckPushNotificationExistsTask().execute(userId, aermaticBarcode, pushType).get();
            return exists;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * createdAt is set inside the task, so the passed object is modified on a background thread
     * after this method has returned.
     */
    public void addNotification(Notifications notification) {
        new AddNotificationTask().execute(notification);
    }

    public void deleteNotification(Notifications notification) {
        new DeleteNotificationTask().execute(notification);
    }

    /**
     * All rows that match the triple are removed by the DAO call; the method does not wait for
     * that to finish.
     */
    public void deletePushNotifications(String userId, String aermaticBarcode, String pushType) {
        new DeletePushNotificationTask().execute(userId, aermaticBarcode, pushType);
    }

    private static class GetNotificationsTask extends AsyncTask<String, Void, List<Notifications>> {
        @Override
        protected List<Notifications> doInBackground(String... userId) {
            List<Notifications> notificationsList = appDatabase.NotificationDao().getNotifications(userId[0]);
            return notificationsList;
        }
    }

    private static class CheckPushNotificationExistsTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... objects) {
            String userId = objects[0];
            String aermaticBarcode = objects[1];
            String pushType = objects[2];
            int exists = appDatabase.NotificationDao().isPushNotificationExists(userId, aermaticBarcode, pushType);
            return exists;
        }
    }

    private static class AddNotificationTask extends AsyncTask<Notifications, Void, Void> {
        @Override
        protected Void doInBackground(Notifications... notifications) {
            // The timestamp is set just before the insert, so the stored row always carries it,
            // whatever the caller had set.
            notifications[0].setCreatedAt(AppUtility.getCurrentDateTime());
            appDatabase.NotificationDao().addNotification(notifications[0]);
            return null;
        }
    }

    private static class DeleteNotificationTask extends AsyncTask<Notifications, Void, Void> {
        @Override
        protected Void doInBackground(Notifications... notifications) {
            appDatabase.NotificationDao().deleteNotification(notifications[0]);
            return null;
        }
    }

    private static class DeletePushNotificationTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... objects) {
            appDatabase.NotificationDao().deletePushNotifications(objects[0], objects[1], objects[2]);
            return null;
        }
    }
}

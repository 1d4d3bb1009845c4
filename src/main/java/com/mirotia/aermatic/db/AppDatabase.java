package com.mirotia.aermatic.db;

import androidx.room.RoomDatabase;

/**
 * The app's database: devices, their schedules and variants, the user and the notifications.
 * AppDatabase_Impl creates the tables; get the one instance through DatabaseClient.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract DeviceDao deviceDao();

    public abstract ScheduleDao scheduleDao();

    public abstract UserDao userDao();

    public abstract VariantDao variantDao();

    /**
     * Spelled with a capital N; AppDatabase_Impl overrides it under this exact name.
     */
    public abstract NotificationDao NotificationDao();
}

package com.mirotia.aermatic.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one AppDatabase of the process, so every repository, whatever context it is built
 * with, works on the same database.
 */
public class DatabaseClient {
    private static final String DATABASE_NAME = "app_database";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseClient instance;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        // The application context, so the database does not keep an activity or service alive.
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
    }

    /**
     * Synchronized, so two threads making the first call cannot build two databases. Later calls
     * ignore the context they pass.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseClient(context);
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}

/*
 * Builds the app's SQLite database through a RoomOpenHelper whose delegate creates and drops the
 * five tables and runs registered callbacks. Once the database opens, the delegate stores it in
 * mDatabase and starts the invalidation tracker on the same five table names. The DAO accessors
 * each create their implementation on first call and hand out that one object afterwards.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.mirotia.aermatic.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppDatabase in the form Room generates for it; Room.databaseBuilder finds this class by its
 * name. The tables hold exactly the columns the DAO implementations read and write, with Dates as
 * TEXT (see TimestampConverter). A change to the schema needs a new version, a migration and a
 * new identity hash (Room checks the stored one on open).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked check in each DAO accessor sees a DAO that another thread has fully
  // built.
  private volatile DeviceDao _deviceDao;

  private volatile ScheduleDao _scheduleDao;

  private volatile UserDao _userDao;

  private volatile VariantDao _variantDao;

  private volatile NotificationDao _notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1; RoomOpenHelper compares it with the version stored in the file to choose between
    // create, migrate and open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // device_id is AUTOINCREMENT, so SQLite does not hand out the ids of deleted rows again;
        // devices the queries treat as removed stay in the table, marked by a non-null deleted_at.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_profiles` (`device_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `device_name` TEXT, `device_mac_address` TEXT, `device_personalised_name` TEXT, `device_interval` INTEGER NOT NULL, `refill_level` INTEGER NOT NULL, `spray_count` INTEGER NOT NULL, `spray_now_count_interval_zero` INTEGER NOT NULL, `spray_now_count_interval_ten` INTEGER NOT NULL, `spray_now_count_interval_twenty` INTEGER NOT NULL, `spray_now_count_interval_forty` INTEGER NOT NULL, `schedule_count_interval_ten` INTEGER NOT NULL, `schedule_count_interval_twenty` INTEGER NOT NULL, `schedule_count_interval_forty` INTEGER NOT NULL, `button_press_count_interval_ten` INTEGER NOT NULL, `button_press_count_interval_twenty` INTEGER NOT NULL, `button_press_count_interval_forty` INTEGER NOT NULL, `current_status` INTEGER NOT NULL, `battery_level` INTEGER NOT NULL, `refill_reset_at` TEXT, `spray_at` TEXT, `firmware_version` TEXT, `status` TEXT, `variant_id` TEXT, `cloud_sync_action` TEXT, `synced_at` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT, `device_uid` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_schedules` (`schedule_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gkm_schedule_id` TEXT, `user_id` TEXT, `device_mac_id` TEXT, `schedule_frequency` INTEGER NOT NULL, `schedule_start_time` TEXT, `schedule_end_time` TEXT, `schedule_day_index` TEXT, `sunday` TEXT, `monday` TEXT, `tuesday` TEXT, `wednesday` TEXT, `thursday` TEXT, `friday` TEXT, `saturday` TEXT, `schedule_repeat_all_days` TEXT, `schedule_type` TEXT, `schedule_active` TEXT, `cloud_sync_action` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted_at` TEXT)");
        // variant_id here is text and is the key that device_profiles.variant_id holds; no foreign
        // key joins the two, so neither table checks the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_variants` (`variant_id` TEXT NOT NULL, `variant_name` TEXT, `product_name` TEXT, `description` TEXT, `image_path` TEXT, `variant_color` TEXT, `variant_shopping_link` TEXT, `created_at` TEXT, `updated_at` TEXT, PRIMARY KEY(`variant_id`))");
        // Keyed by the text user_id that the other four tables store as a plain column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`user_id` TEXT NOT NULL, `full_name` TEXT, `email` TEXT, `mobile_number` TEXT, `gender` TEXT, `age_group` TEXT, `zip_code` TEXT, `location` TEXT, `country_code` TEXT, `latitude` TEXT, `longitude` TEXT, `login_type` TEXT, `social_login_id` TEXT, `access_token` TEXT, `is_device_registered` TEXT, `is_user_registered` TEXT, `created_at` TEXT, `updated_at` TEXT, PRIMARY KEY(`user_id`))");
        // The notification_id set by SQLite when NotificationDao_Impl binds an id of 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`notification_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `device_mac_id` TEXT, `title` TEXT, `message` TEXT, `type` TEXT, `source` TEXT, `created_at` TEXT)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table for a destructive migration; the order does not matter because no
        // table references another.
        _db.execSQL("DROP TABLE IF EXISTS `device_profiles`");
        _db.execSQL("DROP TABLE IF EXISTS `device_schedules`");
        _db.execSQL("DROP TABLE IF EXISTS `device_variants`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `notifications`");
        // mCallbacks may be null, so each of these loops checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, only when the file is new.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before the user callbacks run, so those
        // callbacks can already run queries.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "82281564fcbc22ed36b14a326c98f215", "82281564fcbc22ed36b14a326c98f215");
    // configuration.name is the file name that the builder was given.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder, so the choice of SQLite implementation is made
    // there and not in this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created above, or changes to a missing table reach no
    // observer.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_profiles","device_schedules","device_variants","users","notifications");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes commit or roll back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `device_profiles`");
      _db.execSQL("DELETE FROM `device_schedules`");
      _db.execSQL("DELETE FROM `device_variants`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `notifications`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead log pages into the main file; VACUUM then reclaims the
      // freed space, and it is skipped while a transaction is still open because SQLite will not
      // run VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO lists the type converters it needs Room to supply; all five lists are built by
    // their implementations.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScheduleDao.class, ScheduleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VariantDao.class, VariantDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DeviceDao deviceDao() {
    // Fast path without the lock once the DAO exists.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads racing here still create only one DAO.
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public ScheduleDao scheduleDao() {
    if (_scheduleDao != null) {
      return _scheduleDao;
    } else {
      synchronized(this) {
        if(_scheduleDao == null) {
          _scheduleDao = new ScheduleDao_Impl(this);
        }
        return _scheduleDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public VariantDao variantDao() {
    if (_variantDao != null) {
      return _variantDao;
    } else {
      synchronized(this) {
        if(_variantDao == null) {
          _variantDao = new VariantDao_Impl(this);
        }
        return _variantDao;
      }
    }
  }

  // The capitalised name is the one AppDatabase declares.
  @Override
  public NotificationDao NotificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}

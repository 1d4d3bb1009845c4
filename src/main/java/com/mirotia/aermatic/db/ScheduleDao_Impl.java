/*
 * Stores and loads AerDeviceSchedule objects in the device_schedules table of a Room database,
 * mapping the table's 22 columns to public fields of the model. Writes go through two adapters and
 * one shared delete statement that the constructor sets up. Each write runs inside its own
 * transaction, which is rolled back if the statement throws. Reads bind their arguments into a
 * pooled query, copy each cursor row into a new model, then close the cursor and release the query
 * in finally blocks. Most fixed lookups skip rows whose deleted_at is set. Timestamps pass through
 * TimestampConverter as strings in both directions.
 */
package com.mirotia.aermatic.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirotia.aermatic.helpers.TimestampConverter;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ScheduleDao over a single RoomDatabase. Every interface method runs synchronously on
 * the calling thread, and each one first calls assertNotSuspendingTransaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleDao_Impl implements ScheduleDao {
  // The database that every statement compiles against and whose transactions wrap every write.
  // The adapters and the shared statement are bound to this same instance, so it must not change
  // during the object's life.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE text and the code that binds one model to its 22 placeholders.
  // addSchedule hands objects to it inside a transaction.
  private final EntityInsertionAdapter<AerDeviceSchedule> __insertionAdapterOfAerDeviceSchedule;

  // Holds the full-row UPDATE text and its 23-placeholder binding. updateSchedule drives it one
  // object at a time.
  private final EntityDeletionOrUpdateAdapter<AerDeviceSchedule> __updateAdapterOfAerDeviceSchedule;

  // One reusable compiled DELETE keyed by device. deleteDeviceSchedules acquires it, binds it,
  // runs it and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDeviceSchedules;

  // Nothing touches the database here. Each statement is only described as query text plus binding
  // code, and Room compiles it when it is first used, so building the DAO is cheap.
  public ScheduleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAerDeviceSchedule = new EntityInsertionAdapter<AerDeviceSchedule>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a scheduleId of 0 into NULL, so an object whose id was never set does
        // not store 0 as its key and the column's own rules pick the value. A non-zero id is
        // written as given. With OR REPLACE, a row that clashes with an existing key or unique
        // value is removed and the new row takes its place. For example, scheduleId 0 adds a row,
        // while scheduleId 7 with row 7 present rewrites row 7 completely.
        return "INSERT OR REPLACE INTO `device_schedules` (`schedule_id`,`gkm_schedule_id`,`user_id`,`device_mac_id`,`schedule_frequency`,`schedule_start_time`,`schedule_end_time`,`schedule_day_index`,`sunday`,`monday`,`tuesday`,`wednesday`,`thursday`,`friday`,`saturday`,`schedule_repeat_all_days`,`schedule_type`,`schedule_active`,`cloud_sync_action`,`created_at`,`updated_at`,`deleted_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AerDeviceSchedule value) {
        // Bound unchanged. The nullif in the SQL, not this line, is what maps 0 to NULL.
        stmt.bindLong(1, value.scheduleId);
        // Nullable strings all follow one pattern: null becomes bindNull and anything else goes to
        // bindString. An empty string therefore stays an empty string and is not treated as
        // missing.
        if (value.gkmScheduleId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.gkmScheduleId);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.deviceMacId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceMacId);
        }
        // frequency is bound with no null check, so it must hold a number when the object is
        // written.
        stmt.bindLong(5, value.frequency);
        if (value.startTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.startTime);
        }
        if (value.endTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.endTime);
        }
        // The days field is stored in the schedule_day_index column. Field and column names differ
        // here, so renaming either needs both the binding and the readers updated.
        if (value.days == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.days);
        }
        // Each weekday flag has its own text column, bound in Sunday-first order to match
        // positions 9 to 15 of the column list.
        if (value.sunday == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.sunday);
        }
        if (value.monday == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.monday);
        }
        if (value.tuesday == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.tuesday);
        }
        if (value.wednesday == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.wednesday);
        }
        if (value.thursday == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.thursday);
        }
        if (value.friday == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.friday);
        }
        if (value.saturday == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.saturday);
        }
        if (value.repeatAllDays == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.repeatAllDays);
        }
        if (value.scheduleType == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.scheduleType);
        }
        // The active-schedule and upcoming-schedule readers compare this column with the exact
        // text 'true'. Only that string makes a row count as active there.
        if (value.scheduleActive == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.scheduleActive);
        }
        // deleteExtraSchedules removes only rows whose cloud_sync_action is NULL. Any non-null
        // value written here keeps the row out of that cleanup.
        if (value.syncAction == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.syncAction);
        }
        // createdAt is turned into text by TimestampConverter before binding. Whatever input leads
        // the converter to return null, the column receives NULL.
        final String _tmp = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_1);
        }
        // deletedAt drives soft deletion. A non-null value hides the row from the active, custom,
        // preset, upcoming and gkm-id lookups, and makes a custom row appear in
        // getDeletedSchedulesByDevice.
        final String _tmp_2 = TimestampConverter.dateToTimestamp(value.deletedAt);
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
      }
    };
    // Adapter for updateSchedule. Its bind writes every column and then repeats the key for the
    // WHERE clause.
    this.__updateAdapterOfAerDeviceSchedule = new EntityDeletionOrUpdateAdapter<AerDeviceSchedule>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including schedule_id itself, and finds the row through the last
        // placeholder. Both are bound from the same scheduleId, so this path never changes a row's
        // key. OR ABORT makes a constraint violation throw and undo the statement. A scheduleId
        // that matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `device_schedules` SET `schedule_id` = ?,`gkm_schedule_id` = ?,`user_id` = ?,`device_mac_id` = ?,`schedule_frequency` = ?,`schedule_start_time` = ?,`schedule_end_time` = ?,`schedule_day_index` = ?,`sunday` = ?,`monday` = ?,`tuesday` = ?,`wednesday` = ?,`thursday` = ?,`friday` = ?,`saturday` = ?,`schedule_repeat_all_days` = ?,`schedule_type` = ?,`schedule_active` = ?,`cloud_sync_action` = ?,`created_at` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `schedule_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AerDeviceSchedule value) {
        stmt.bindLong(1, value.scheduleId);
        if (value.gkmScheduleId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.gkmScheduleId);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.deviceMacId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceMacId);
        }
        // As in the insert, frequency is bound straight as a number, so a value left at its
        // default is written rather than skipped.
        stmt.bindLong(5, value.frequency);
        if (value.startTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.startTime);
        }
        if (value.endTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.endTime);
        }
        if (value.days == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.days);
        }
        if (value.sunday == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.sunday);
        }
        if (value.monday == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.monday);
        }
        if (value.tuesday == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.tuesday);
        }
        if (value.wednesday == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.wednesday);
        }
        if (value.thursday == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.thursday);
        }
        if (value.friday == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.friday);
        }
        if (value.saturday == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.saturday);
        }
        if (value.repeatAllDays == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.repeatAllDays);
        }
        if (value.scheduleType == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.scheduleType);
        }
        if (value.scheduleActive == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.scheduleActive);
        }
        if (value.syncAction == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.syncAction);
        }
        final String _tmp = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_1);
        }
        final String _tmp_2 = TimestampConverter.dateToTimestamp(value.deletedAt);
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
        // Position 23 feeds WHERE schedule_id = ? and holds the same value as position 1, so the
        // row is rewritten in place. For example, scheduleId 12 sets schedule_id to 12 on the row
        // whose schedule_id is 12.
        stmt.bindLong(23, value.scheduleId);
      }
    };
    // Shared statement for deleteDeviceSchedules. It is compiled once and reused while callers
    // release it after each run.
    this.__preparedStmtOfDeleteDeviceSchedules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A hard delete. It removes every row for the device whatever its type, active flag or
        // deleted_at, unlike the soft deletion the readers honour through deleted_at.
        final String _query = "DELETE FROM device_schedules WHERE device_mac_id = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one schedule in its own transaction. No row id is returned, so a caller
  // that inserted with scheduleId 0 has to read the row back to learn the key it received.
  @Override
  public void addSchedule(final AerDeviceSchedule schedule) {
    // Room check that fails fast when this blocking call is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Opening the transaction before the insert lets a failure inside insert be undone as a whole.
    __db.beginTransaction();
    try {
      // The adapter compiles or reuses the INSERT, binds the schedule through the bind method
      // above and executes it.
      __insertionAdapterOfAerDeviceSchedule.insert(schedule);
      // Reached only if insert returned normally. Without this call, endTransaction would discard
      // the insert.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws. In that case the transaction was never marked successful, so
      // it is rolled back before the exception propagates.
      __db.endTransaction();
    }
  }

  // Writes every field of the schedule over the row with the same scheduleId. Fields left null in
  // the object become NULL in the row, so callers should change a fully loaded copy instead of a
  // partly filled object.
  @Override
  public void updateSchedule(final AerDeviceSchedule schedule) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object, runs the UPDATE and reports the affected-row count. That count is
      // ignored here, so a missing row goes unnoticed by callers.
      __updateAdapterOfAerDeviceSchedule.handle(schedule);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes all of a device's schedules in one statement inside a transaction. The number of
  // deleted rows is not returned.
  @Override
  public void deleteDeviceSchedules(final String deviceId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. If the statement were never released, later
    // calls would each compile a fresh one, so the release in finally must stay.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDeviceSchedules.acquire();
    int _argIndex = 1;
    // A null deviceId is bound as NULL. Because device_mac_id = NULL is never true in SQL, such a
    // call deletes nothing.
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    // Binding happens before the transaction opens, and only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release comes after endTransaction and is still inside finally, so the statement
      // returns for reuse even when the delete throws.
      __preparedStmtOfDeleteDeviceSchedules.release(_stmt);
    }
  }

  // Lists a device's rows of any schedule_type whose schedule_active is 'true' and whose
  // deleted_at is NULL. With no ORDER BY, the order of the list is left to SQLite.
  @Override
  public List<AerDeviceSchedule> getAllActiveSchedulesByDevice(final String deviceId) {
    // A null deviceId matches no row, because equality with NULL is never true, so the call
    // returns an empty list.
    final String _sql = "SELECT * FROM device_schedules where device_mac_id = ? AND schedule_active = 'true' AND deleted_at IS NULL";
    // Takes a pooled query object sized for one argument. It returns to the pool through release
    // in the finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Same thread check as the writers. It runs after binding but before any database work.
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cursor copy and no cancellation signal, then reads rows straight from
    // this cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. OrThrow makes a missing
      // column fail here, which SELECT * over this table triggers only if the schema and the model
      // disagree.
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      // The list is sized to the row count. A query that matches nothing yields an empty list,
      // never null.
      final List<AerDeviceSchedule> _result = new ArrayList<AerDeviceSchedule>(_cursor.getCount());
      // moveToNext starts before the first row, so every matching row, including the first, is
      // visited exactly once.
      while (_cursor.moveToNext()) {
        final AerDeviceSchedule _item;
        _item = new AerDeviceSchedule();
        // scheduleId and frequency are read with getInt and no null check. Every text column below
        // keeps SQL NULL as Java null.
        _item.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _item.gkmScheduleId = null;
        } else {
          _item.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _item.deviceMacId = null;
        } else {
          _item.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        // frequency is read by getInt with no null test, unlike the text fields around it.
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _item.days = null;
        } else {
          _item.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _item.sunday = null;
        } else {
          _item.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _item.monday = null;
        } else {
          _item.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _item.tuesday = null;
        } else {
          _item.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _item.wednesday = null;
        } else {
          _item.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _item.thursday = null;
        } else {
          _item.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _item.friday = null;
        } else {
          _item.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _item.saturday = null;
        } else {
          _item.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _item.repeatAllDays = null;
        } else {
          _item.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _item.scheduleType = null;
        } else {
          _item.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _item.scheduleActive = null;
        } else {
          _item.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        // Each timestamp is read as text, with NULL passed on as null, and then handed to
        // TimestampConverter to become the model's date field.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
        _result.add(_item);
      }
      // Rows appear in the order the cursor returned them.
      return _result;
    } finally {
      // Closing the cursor before releasing the query matters: the pooled query may be handed to
      // another caller as soon as it is released.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the same way as getAllActiveSchedulesByDevice but filters on schedule_type 'custom'
  // instead of the active flag. Inactive custom schedules are included and preset ones are left
  // out.
  @Override
  public List<AerDeviceSchedule> getSchedulesByDevice(final String deviceId) {
    // Together with getDeletedSchedulesByDevice, this covers every custom row of a device: this
    // query takes the rows with a NULL deleted_at, the other takes the rest.
    final String _sql = "SELECT * FROM device_schedules where device_mac_id = ? AND schedule_type = 'custom' AND deleted_at IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor setup, the column lookup and the row mapping below match
    // getAllActiveSchedulesByDevice. A column change must be made in each reader.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      // Empty when the device has no undeleted custom rows.
      final List<AerDeviceSchedule> _result = new ArrayList<AerDeviceSchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AerDeviceSchedule _item;
        _item = new AerDeviceSchedule();
        _item.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _item.gkmScheduleId = null;
        } else {
          _item.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _item.deviceMacId = null;
        } else {
          _item.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _item.days = null;
        } else {
          _item.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _item.sunday = null;
        } else {
          _item.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _item.monday = null;
        } else {
          _item.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _item.tuesday = null;
        } else {
          _item.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _item.wednesday = null;
        } else {
          _item.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _item.thursday = null;
        } else {
          _item.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _item.friday = null;
        } else {
          _item.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _item.saturday = null;
        } else {
          _item.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _item.repeatAllDays = null;
        } else {
          _item.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _item.scheduleType = null;
        } else {
          _item.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _item.scheduleActive = null;
        } else {
          _item.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most two undeleted preset rows for a device, ignoring the active flag.
  @Override
  public List<AerDeviceSchedule> getPresetSchedulesByDevice(final String deviceId) {
    // LIMIT 2 caps the list at two rows. There is no ORDER BY, so when more than two presets
    // exist, SQLite decides which two come back.
    final String _sql = "SELECT * FROM device_schedules where device_mac_id = ? AND schedule_type = 'preset' AND deleted_at IS NULL LIMIT 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      // The list never holds more than two entries because of the LIMIT, even though it is sized
      // from the cursor count.
      final List<AerDeviceSchedule> _result = new ArrayList<AerDeviceSchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AerDeviceSchedule _item;
        _item = new AerDeviceSchedule();
        _item.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _item.gkmScheduleId = null;
        } else {
          _item.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _item.deviceMacId = null;
        } else {
          _item.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _item.days = null;
        } else {
          _item.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _item.sunday = null;
        } else {
          _item.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _item.monday = null;
        } else {
          _item.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _item.tuesday = null;
        } else {
          _item.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _item.wednesday = null;
        } else {
          _item.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _item.thursday = null;
        } else {
          _item.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _item.friday = null;
        } else {
          _item.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _item.saturday = null;
        } else {
          _item.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _item.repeatAllDays = null;
        } else {
          _item.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _item.scheduleType = null;
        } else {
          _item.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _item.scheduleActive = null;
        } else {
          _item.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists a device's custom rows whose deleted_at is set, the counterpart of getSchedulesByDevice.
  @Override
  public List<AerDeviceSchedule> getDeletedSchedulesByDevice(final String deviceId) {
    // deleted_at IS NOT NULL is the only difference from getSchedulesByDevice. Preset rows are
    // never returned here, even when soft-deleted.
    final String _sql = "SELECT * FROM device_schedules where device_mac_id = ? AND schedule_type = 'custom' AND deleted_at IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      // Each returned object has a non-null deleted_at column behind it. Its deletedAt field is
      // whatever TimestampConverter makes of that text.
      final List<AerDeviceSchedule> _result = new ArrayList<AerDeviceSchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AerDeviceSchedule _item;
        _item = new AerDeviceSchedule();
        _item.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _item.gkmScheduleId = null;
        } else {
          _item.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _item.deviceMacId = null;
        } else {
          _item.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _item.days = null;
        } else {
          _item.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _item.sunday = null;
        } else {
          _item.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _item.monday = null;
        } else {
          _item.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _item.tuesday = null;
        } else {
          _item.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _item.wednesday = null;
        } else {
          _item.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _item.thursday = null;
        } else {
          _item.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _item.friday = null;
        } else {
          _item.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _item.saturday = null;
        } else {
          _item.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _item.repeatAllDays = null;
        } else {
          _item.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _item.scheduleType = null;
        } else {
          _item.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _item.scheduleActive = null;
        } else {
          _item.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to three of a device's active, undeleted schedules, chosen by comparing time text
  // with currentTime and ordered by start time.
  @Override
  public List<AerDeviceSchedule> getUpcomingSchedulesByDevice(final String deviceId,
      final String currentTime, final String currentDay) {
    // The time test keeps a row running at currentTime (BETWEEN includes both ends) or one
    // starting at or after it. Times compare as strings, so the order is chronological only when
    // every value shares one fixed-width format. For example, with currentTime '09:30', the row
    // '09:00'-'10:00' matches through BETWEEN and a row starting at '11:00' matches through >=.
    // Results are sorted by start-time text and cut to three.
    final String _sql = "SELECT * FROM device_schedules where device_mac_id = ? AND (? between schedule_start_time and schedule_end_time or schedule_start_time >= ?) AND ? = 'true' AND deleted_at IS NULL AND schedule_active = 'true' ORDER BY schedule_start_time LIMIT 3";
    // Four placeholders, filled in SQL order: deviceId, currentTime for BETWEEN, currentTime again
    // for the >= test, then currentDay.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // currentTime is bound at both positions 2 and 3 because each ? takes its own value. A null
    // currentTime makes both time tests NULL, so no row passes.
    _argIndex = 2;
    if (currentTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTime);
    }
    // This second copy feeds schedule_start_time >= ?. Leaving it out would shift currentDay into
    // the wrong slot.
    _argIndex = 3;
    if (currentTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTime);
    }
    // currentDay fills the fourth and last placeholder.
    _argIndex = 4;
    if (currentDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentDay);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      // At most three entries result, because of the LIMIT.
      final List<AerDeviceSchedule> _result = new ArrayList<AerDeviceSchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AerDeviceSchedule _item;
        _item = new AerDeviceSchedule();
        _item.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _item.gkmScheduleId = null;
        } else {
          _item.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _item.deviceMacId = null;
        } else {
          _item.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _item.days = null;
        } else {
          _item.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _item.sunday = null;
        } else {
          _item.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _item.monday = null;
        } else {
          _item.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _item.tuesday = null;
        } else {
          _item.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _item.wednesday = null;
        } else {
          _item.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _item.thursday = null;
        } else {
          _item.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _item.friday = null;
        } else {
          _item.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _item.saturday = null;
        } else {
          _item.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _item.repeatAllDays = null;
        } else {
          _item.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _item.scheduleType = null;
        } else {
          _item.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _item.scheduleActive = null;
        } else {
          _item.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a row by schedule_id with no deleted_at filter, so a soft-deleted row is still
  // returned. Returns null when no row has that id.
  @Override
  public AerDeviceSchedule getScheduleById(final int scheduleId) {
    // LIMIT 1 stops after the first match, so at most one object is built.
    final String _sql = "SELECT * FROM device_schedules WHERE schedule_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding. There is no null case because the parameter is a
    // primitive.
    _statement.bindLong(_argIndex, scheduleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final AerDeviceSchedule _result;
      // When moveToFirst returns false, nothing matched and the method returns null instead of an
      // empty object.
      if (_cursor.moveToFirst()) {
        _result = new AerDeviceSchedule();
        _result.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _result.gkmScheduleId = null;
        } else {
          _result.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _result.deviceMacId = null;
        } else {
          _result.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        _result.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _result.startTime = null;
        } else {
          _result.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _result.endTime = null;
        } else {
          _result.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _result.days = null;
        } else {
          _result.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _result.sunday = null;
        } else {
          _result.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _result.monday = null;
        } else {
          _result.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _result.tuesday = null;
        } else {
          _result.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _result.wednesday = null;
        } else {
          _result.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _result.thursday = null;
        } else {
          _result.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _result.friday = null;
        } else {
          _result.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _result.saturday = null;
        } else {
          _result.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _result.repeatAllDays = null;
        } else {
          _result.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _result.scheduleType = null;
        } else {
          _result.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _result.scheduleActive = null;
        } else {
          _result.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _result.syncAction = null;
        } else {
          _result.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _result.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
      } else {
        // Callers must handle null for an unknown id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one undeleted row with the given gkm_schedule_id for the given user, or null.
  @Override
  public AerDeviceSchedule getScheduleByGkmId(final String scheduleId, final String userId) {
    // Filtering on user_id keeps equal gkm_schedule_id values of different users apart. LIMIT 1
    // with no ORDER BY returns any one of several matching rows.
    final String _sql = "SELECT * FROM device_schedules WHERE gkm_schedule_id = ? AND user_id = ? AND deleted_at IS NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The scheduleId parameter is matched against gkm_schedule_id, not schedule_id. A null value
    // matches nothing, and the method returns null.
    if (scheduleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scheduleId);
    }
    // userId fills the second placeholder. A null userId also yields no match.
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfGkmScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "gkm_schedule_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_frequency");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end_time");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_day_index");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfRepeatAllDays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_repeat_all_days");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduleActive = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_active");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final AerDeviceSchedule _result;
      // Only the first matching row is mapped. Any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new AerDeviceSchedule();
        _result.scheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
        if (_cursor.isNull(_cursorIndexOfGkmScheduleId)) {
          _result.gkmScheduleId = null;
        } else {
          _result.gkmScheduleId = _cursor.getString(_cursorIndexOfGkmScheduleId);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceMacId)) {
          _result.deviceMacId = null;
        } else {
          _result.deviceMacId = _cursor.getString(_cursorIndexOfDeviceMacId);
        }
        _result.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _result.startTime = null;
        } else {
          _result.startTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _result.endTime = null;
        } else {
          _result.endTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _result.days = null;
        } else {
          _result.days = _cursor.getString(_cursorIndexOfDays);
        }
        if (_cursor.isNull(_cursorIndexOfSunday)) {
          _result.sunday = null;
        } else {
          _result.sunday = _cursor.getString(_cursorIndexOfSunday);
        }
        if (_cursor.isNull(_cursorIndexOfMonday)) {
          _result.monday = null;
        } else {
          _result.monday = _cursor.getString(_cursorIndexOfMonday);
        }
        if (_cursor.isNull(_cursorIndexOfTuesday)) {
          _result.tuesday = null;
        } else {
          _result.tuesday = _cursor.getString(_cursorIndexOfTuesday);
        }
        if (_cursor.isNull(_cursorIndexOfWednesday)) {
          _result.wednesday = null;
        } else {
          _result.wednesday = _cursor.getString(_cursorIndexOfWednesday);
        }
        if (_cursor.isNull(_cursorIndexOfThursday)) {
          _result.thursday = null;
        } else {
          _result.thursday = _cursor.getString(_cursorIndexOfThursday);
        }
        if (_cursor.isNull(_cursorIndexOfFriday)) {
          _result.friday = null;
        } else {
          _result.friday = _cursor.getString(_cursorIndexOfFriday);
        }
        if (_cursor.isNull(_cursorIndexOfSaturday)) {
          _result.saturday = null;
        } else {
          _result.saturday = _cursor.getString(_cursorIndexOfSaturday);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatAllDays)) {
          _result.repeatAllDays = null;
        } else {
          _result.repeatAllDays = _cursor.getString(_cursorIndexOfRepeatAllDays);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _result.scheduleType = null;
        } else {
          _result.scheduleType = _cursor.getString(_cursorIndexOfScheduleType);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleActive)) {
          _result.scheduleActive = null;
        } else {
          _result.scheduleActive = _cursor.getString(_cursorIndexOfScheduleActive);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _result.syncAction = null;
        } else {
          _result.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _result.deletedAt = TimestampConverter.fromTimestamp(_tmp_2);
      } else {
        // Also null when the only matching row is soft-deleted, since deleted_at IS NULL is part
        // of the filter.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes a device's rows whose gkm_schedule_id is not in the given array and whose
  // cloud_sync_action is NULL. Rows with a sync action, or with a listed gkm id, are kept.
  @Override
  public void deleteExtraSchedules(final String deviceId, final String[] gkmScheduleIds) {
    __db.assertNotSuspendingTransaction();
    // The SQL is assembled on each call because the IN list needs one placeholder per array entry.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM device_schedules WHERE device_mac_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND gkm_schedule_id NOT IN (");
    // gkmScheduleIds must not be null, or length throws before any SQL runs. An empty array gives
    // NOT IN (), which SQLite treats as true, so every unsynced row of the device is deleted.
    final int _inputSize = gkmScheduleIds.length;
    // Appends comma-separated ? marks. For example, deviceId 'A' with ids ['x','y'] builds "...
    // device_mac_id = ? AND gkm_schedule_id NOT IN (?,?) AND cloud_sync_action IS NULL", which
    // binds 'A' at 1, 'x' at 2 and 'y' at 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows with any non-null cloud_sync_action survive. So do rows whose gkm_schedule_id is NULL,
    // since NULL NOT IN (...) is never true.
    _stringBuilder.append(") AND cloud_sync_action IS NULL");
    final String _sql = _stringBuilder.toString();
    // A new statement is compiled each time because its placeholder count varies. A very long
    // array can exceed SQLite's limit on bound parameters and make this compile fail.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    // Array values start at position 2, right after the device id.
    _argIndex = 2;
    // The binding order follows the array order. A null element is bound as NULL, which makes NOT
    // IN never true for any row, so that call deletes nothing.
    for (String _item : gkmScheduleIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The compiled statement runs inside a transaction. If it throws, endTransaction rolls back
    // and no partial delete remains.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs a query built by the caller and returns the first column of the first row as an int, for
  // example SELECT COUNT(*) FROM device_schedules WHERE ...; it returns 0 when no row comes back.
  @Override
  public int getScheduleCountByQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // Arguments are whatever the SupportSQLiteQuery carries, and nothing is bound here. The cursor
    // is not copied.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Column 0 is read by position, so the count must be the first selected column.
        _result = _cursor.getInt(0);
      } else {
        // An empty result reads as a count of 0 and is not an error.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Maps only the first row of a caller-built query through the lenient converter, so the query
  // may select any subset of the table's columns. Returns null when empty.
  @Override
  public AerDeviceSchedule getScheduleByQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final AerDeviceSchedule _result;
      if (_cursor.moveToFirst()) {
        // moveToFirst has already placed the cursor on the row, and the converter reads that row
        // without moving it.
        _result = __entityCursorConverter_comMirotiaAermaticModelsAerDeviceSchedule(_cursor);
      } else {
        // No row yields null, matching the behaviour of the fixed single-row lookups.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Maps every row of a caller-built query through the lenient converter and returns them in
  // cursor order, which is whatever order the caller's query sets.
  @Override
  public List<AerDeviceSchedule> getSchedulesByQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Sized from the row count. The result is empty, never null, when nothing matches.
      final List<AerDeviceSchedule> _result = new ArrayList<AerDeviceSchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AerDeviceSchedule _item;
        // Each row gets its own new object, so changing one returned schedule does not affect the
        // others.
        _item = __entityCursorConverter_comMirotiaAermaticModelsAerDeviceSchedule(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Returns an empty list, because this DAO needs no converter instances from the database.
  // TimestampConverter is only reached through static calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one AerDeviceSchedule from the cursor's current row, looking up each column with
  // getColumnIndex, which returns -1 for an absent column. A missing column leaves its field at
  // whatever a new AerDeviceSchedule starts with. For example, SELECT schedule_id, schedule_type
  // FROM device_schedules fills only those two fields. The cursor is not moved, so callers
  // position it first.
  private AerDeviceSchedule __entityCursorConverter_comMirotiaAermaticModelsAerDeviceSchedule(
      final Cursor cursor) {
    // The lookups are repeated for every row because this helper keeps no state between calls.
    final int _cursorIndexOfScheduleId = cursor.getColumnIndex("schedule_id");
    final int _cursorIndexOfGkmScheduleId = cursor.getColumnIndex("gkm_schedule_id");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("user_id");
    final int _cursorIndexOfDeviceMacId = cursor.getColumnIndex("device_mac_id");
    final int _cursorIndexOfFrequency = cursor.getColumnIndex("schedule_frequency");
    final int _cursorIndexOfStartTime = cursor.getColumnIndex("schedule_start_time");
    final int _cursorIndexOfEndTime = cursor.getColumnIndex("schedule_end_time");
    final int _cursorIndexOfDays = cursor.getColumnIndex("schedule_day_index");
    final int _cursorIndexOfSunday = cursor.getColumnIndex("sunday");
    final int _cursorIndexOfMonday = cursor.getColumnIndex("monday");
    final int _cursorIndexOfTuesday = cursor.getColumnIndex("tuesday");
    final int _cursorIndexOfWednesday = cursor.getColumnIndex("wednesday");
    final int _cursorIndexOfThursday = cursor.getColumnIndex("thursday");
    final int _cursorIndexOfFriday = cursor.getColumnIndex("friday");
    final int _cursorIndexOfSaturday = cursor.getColumnIndex("saturday");
    final int _cursorIndexOfRepeatAllDays = cursor.getColumnIndex("schedule_repeat_all_days");
    final int _cursorIndexOfScheduleType = cursor.getColumnIndex("schedule_type");
    final int _cursorIndexOfScheduleActive = cursor.getColumnIndex("schedule_active");
    final int _cursorIndexOfSyncAction = cursor.getColumnIndex("cloud_sync_action");
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("created_at");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updated_at");
    final int _cursorIndexOfDeletedAt = cursor.getColumnIndex("deleted_at");
    // A fresh object for each call. Fields with no matching column keep their initial values.
    final AerDeviceSchedule _result = new AerDeviceSchedule();
    // The -1 test skips columns the query did not select, because -1 is not a column position that
    // can be read.
    if (_cursorIndexOfScheduleId != -1) {
      final int _tmpScheduleId;
      _tmpScheduleId = cursor.getInt(_cursorIndexOfScheduleId);
      _result.scheduleId = _tmpScheduleId;
    }
    // Each text column follows the same two-step check: present in the result, then NULL or not.
    if (_cursorIndexOfGkmScheduleId != -1) {
      final String _tmpGkmScheduleId;
      if (cursor.isNull(_cursorIndexOfGkmScheduleId)) {
        _tmpGkmScheduleId = null;
      } else {
        _tmpGkmScheduleId = cursor.getString(_cursorIndexOfGkmScheduleId);
      }
      _result.gkmScheduleId = _tmpGkmScheduleId;
    }
    if (_cursorIndexOfUserId != -1) {
      final String _tmpUserId;
      if (cursor.isNull(_cursorIndexOfUserId)) {
        _tmpUserId = null;
      } else {
        _tmpUserId = cursor.getString(_cursorIndexOfUserId);
      }
      _result.userId = _tmpUserId;
    }
    if (_cursorIndexOfDeviceMacId != -1) {
      final String _tmpDeviceMacId;
      if (cursor.isNull(_cursorIndexOfDeviceMacId)) {
        _tmpDeviceMacId = null;
      } else {
        _tmpDeviceMacId = cursor.getString(_cursorIndexOfDeviceMacId);
      }
      _result.deviceMacId = _tmpDeviceMacId;
    }
    // Like scheduleId, frequency is read without a NULL test whenever the column is present.
    if (_cursorIndexOfFrequency != -1) {
      final int _tmpFrequency;
      _tmpFrequency = cursor.getInt(_cursorIndexOfFrequency);
      _result.frequency = _tmpFrequency;
    }
    if (_cursorIndexOfStartTime != -1) {
      final String _tmpStartTime;
      if (cursor.isNull(_cursorIndexOfStartTime)) {
        _tmpStartTime = null;
      } else {
        _tmpStartTime = cursor.getString(_cursorIndexOfStartTime);
      }
      _result.startTime = _tmpStartTime;
    }
    if (_cursorIndexOfEndTime != -1) {
      final String _tmpEndTime;
      if (cursor.isNull(_cursorIndexOfEndTime)) {
        _tmpEndTime = null;
      } else {
        _tmpEndTime = cursor.getString(_cursorIndexOfEndTime);
      }
      _result.endTime = _tmpEndTime;
    }
    if (_cursorIndexOfDays != -1) {
      final String _tmpDays;
      if (cursor.isNull(_cursorIndexOfDays)) {
        _tmpDays = null;
      } else {
        _tmpDays = cursor.getString(_cursorIndexOfDays);
      }
      _result.days = _tmpDays;
    }
    if (_cursorIndexOfSunday != -1) {
      final String _tmpSunday;
      if (cursor.isNull(_cursorIndexOfSunday)) {
        _tmpSunday = null;
      } else {
        _tmpSunday = cursor.getString(_cursorIndexOfSunday);
      }
      _result.sunday = _tmpSunday;
    }
    if (_cursorIndexOfMonday != -1) {
      final String _tmpMonday;
      if (cursor.isNull(_cursorIndexOfMonday)) {
        _tmpMonday = null;
      } else {
        _tmpMonday = cursor.getString(_cursorIndexOfMonday);
      }
      _result.monday = _tmpMonday;
    }
    if (_cursorIndexOfTuesday != -1) {
      final String _tmpTuesday;
      if (cursor.isNull(_cursorIndexOfTuesday)) {
        _tmpTuesday = null;
      } else {
        _tmpTuesday = cursor.getString(_cursorIndexOfTuesday);
      }
      _result.tuesday = _tmpTuesday;
    }
    if (_cursorIndexOfWednesday != -1) {
      final String _tmpWednesday;
      if (cursor.isNull(_cursorIndexOfWednesday)) {
        _tmpWednesday = null;
      } else {
        _tmpWednesday = cursor.getString(_cursorIndexOfWednesday);
      }
      _result.wednesday = _tmpWednesday;
    }
    if (_cursorIndexOfThursday != -1) {
      final String _tmpThursday;
      if (cursor.isNull(_cursorIndexOfThursday)) {
        _tmpThursday = null;
      } else {
        _tmpThursday = cursor.getString(_cursorIndexOfThursday);
      }
      _result.thursday = _tmpThursday;
    }
    if (_cursorIndexOfFriday != -1) {
      final String _tmpFriday;
      if (cursor.isNull(_cursorIndexOfFriday)) {
        _tmpFriday = null;
      } else {
        _tmpFriday = cursor.getString(_cursorIndexOfFriday);
      }
      _result.friday = _tmpFriday;
    }
    if (_cursorIndexOfSaturday != -1) {
      final String _tmpSaturday;
      if (cursor.isNull(_cursorIndexOfSaturday)) {
        _tmpSaturday = null;
      } else {
        _tmpSaturday = cursor.getString(_cursorIndexOfSaturday);
      }
      _result.saturday = _tmpSaturday;
    }
    if (_cursorIndexOfRepeatAllDays != -1) {
      final String _tmpRepeatAllDays;
      if (cursor.isNull(_cursorIndexOfRepeatAllDays)) {
        _tmpRepeatAllDays = null;
      } else {
        _tmpRepeatAllDays = cursor.getString(_cursorIndexOfRepeatAllDays);
      }
      _result.repeatAllDays = _tmpRepeatAllDays;
    }
    if (_cursorIndexOfScheduleType != -1) {
      final String _tmpScheduleType;
      if (cursor.isNull(_cursorIndexOfScheduleType)) {
        _tmpScheduleType = null;
      } else {
        _tmpScheduleType = cursor.getString(_cursorIndexOfScheduleType);
      }
      _result.scheduleType = _tmpScheduleType;
    }
    if (_cursorIndexOfScheduleActive != -1) {
      final String _tmpScheduleActive;
      if (cursor.isNull(_cursorIndexOfScheduleActive)) {
        _tmpScheduleActive = null;
      } else {
        _tmpScheduleActive = cursor.getString(_cursorIndexOfScheduleActive);
      }
      _result.scheduleActive = _tmpScheduleActive;
    }
    if (_cursorIndexOfSyncAction != -1) {
      final String _tmpSyncAction;
      if (cursor.isNull(_cursorIndexOfSyncAction)) {
        _tmpSyncAction = null;
      } else {
        _tmpSyncAction = cursor.getString(_cursorIndexOfSyncAction);
      }
      _result.syncAction = _tmpSyncAction;
    }
    // A timestamp column that is present and NULL passes null to TimestampConverter. One that is
    // absent does not call the converter at all.
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmpCreatedAt;
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmpCreatedAt = null;
      } else {
        _tmpCreatedAt = cursor.getString(_cursorIndexOfCreatedAt);
      }
      _result.createdAt = TimestampConverter.fromTimestamp(_tmpCreatedAt);
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmpUpdatedAt;
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmpUpdatedAt = null;
      } else {
        _tmpUpdatedAt = cursor.getString(_cursorIndexOfUpdatedAt);
      }
      _result.updatedAt = TimestampConverter.fromTimestamp(_tmpUpdatedAt);
    }
    if (_cursorIndexOfDeletedAt != -1) {
      final String _tmpDeletedAt;
      if (cursor.isNull(_cursorIndexOfDeletedAt)) {
        _tmpDeletedAt = null;
      } else {
        _tmpDeletedAt = cursor.getString(_cursorIndexOfDeletedAt);
      }
      _result.deletedAt = TimestampConverter.fromTimestamp(_tmpDeletedAt);
    }
    // The object is returned even if the query selected none of the known columns, in which case
    // every field keeps its initial value.
    return _result;
  }
}

/*
 * Stores AerDevice objects as rows of the device_profiles table and reads them back, using a
 * single Room database handle. Writes go through two statement adapters built once in the
 * constructor. Each adapter binds an object column by column in a fixed positional order and runs
 * inside its own transaction. Reads run a SELECT, look up every column index by name, and copy
 * each row into a fresh AerDevice, with date columns passing through TimestampConverter. The
 * deleted_at column marks soft deletion: some queries skip rows where it is set, getDeletedDevices
 * returns only those rows, and the rest ignore it. The two getDevicesWithVariants methods add a
 * second query that loads matching device_variants rows and attaches them to each device by
 * variant_id.
 */
package com.mirotia.aermatic.db;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirotia.aermatic.helpers.TimestampConverter;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.models.DeviceWithVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Every read below follows one pattern. It acquires a pooled RoomSQLiteQuery sized to the number
 * of ? placeholders, binds arguments starting at index 1, and runs the query. It resolves column
 * indices by name once before the row loop. In finally it closes the cursor and releases the
 * query. Because columns are found by name, the mapping does not depend on the column order that
 * SELECT * returns. However, any getColumnIndexOrThrow fails the whole call if a named column is
 * missing.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  // The one database handle used by every method here; it is also passed to both adapters, which
  // prepare their statements against it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement that addDevice runs; its bind method fills 31 positional
  // parameters from one AerDevice.
  private final EntityInsertionAdapter<AerDevice> __insertionAdapterOfAerDevice;

  // Holds the UPDATE statement that updateDevice runs; it binds the same 31 values as the insert
  // plus a 32nd value for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<AerDevice> __updateAdapterOfAerDevice;

  // Builds both adapters up front. Each adapter supplies only its SQL text and a bind routine. The
  // column order in createQuery and the parameter indices in bind must therefore be edited
  // together, or values will silently land in the wrong columns.
  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement is INSERT OR REPLACE. If a new row collides with an existing row on its
    // primary key or a unique column, SQLite deletes the old row and inserts this one instead of
    // failing. Every column of the old row is then lost, not merged.
    this.__insertionAdapterOfAerDevice = new EntityInsertionAdapter<AerDevice>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a deviceId of 0 into NULL before it reaches device_id. If device_id
        // is an integer primary key, SQLite then chooses the id itself. Any other value, such as
        // 7, is written as 7 and replaces a row that already has that key.
        return "INSERT OR REPLACE INTO `device_profiles` (`device_id`,`user_id`,`device_name`,`device_mac_address`,`device_personalised_name`,`device_interval`,`refill_level`,`spray_count`,`spray_now_count_interval_zero`,`spray_now_count_interval_ten`,`spray_now_count_interval_twenty`,`spray_now_count_interval_forty`,`schedule_count_interval_ten`,`schedule_count_interval_twenty`,`schedule_count_interval_forty`,`button_press_count_interval_ten`,`button_press_count_interval_twenty`,`button_press_count_interval_forty`,`current_status`,`battery_level`,`refill_reset_at`,`spray_at`,`firmware_version`,`status`,`variant_id`,`cloud_sync_action`,`synced_at`,`created_at`,`updated_at`,`deleted_at`,`device_uid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final AerDevice value) {
        // Parameter 1 is the value the nullif tests, so binding 0 here is what produces NULL for
        // device_id; parameters 2 to 31 follow the column list in order.
        stmt.bindLong(1, value.deviceId);
        // Each String field is checked first because bindString does not accept null; a null field
        // is written as SQL NULL through bindNull instead.
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.deviceName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceName);
        }
        if (value.macAddress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.macAddress);
        }
        if (value.devicePersonalisedName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.devicePersonalisedName);
        }
        // Positions 6 to 20 are numeric fields bound unconditionally with bindLong from primitive
        // values, so rows written by this adapter never hold NULL in those columns.
        stmt.bindLong(6, value.deviceInterval);
        stmt.bindLong(7, value.refillLevel);
        stmt.bindLong(8, value.sprayCount);
        stmt.bindLong(9, value.sprayNowCountIntervalZero);
        stmt.bindLong(10, value.sprayNowCountIntervalTen);
        stmt.bindLong(11, value.sprayNowCountIntervalTwenty);
        stmt.bindLong(12, value.sprayNowCountIntervalForty);
        stmt.bindLong(13, value.scheduleCountIntervalTen);
        stmt.bindLong(14, value.scheduleCountIntervalTwenty);
        stmt.bindLong(15, value.scheduleCountIntervalForty);
        stmt.bindLong(16, value.buttonPressCountIntervalTen);
        stmt.bindLong(17, value.buttonPressCountIntervalTwenty);
        stmt.bindLong(18, value.buttonPressCountIntervalForty);
        // current_status at position 19 is an integer column. It is separate from the text column
        // status at position 24, which is filled from deviceStatus.
        stmt.bindLong(19, value.currentStatus);
        stmt.bindLong(20, value.batteryLevel);
        // Dates are stored as the String that TimestampConverter.dateToTimestamp returns. Whenever
        // the converter returns null, the column is set to NULL rather than to an empty string.
        final String _tmp = TimestampConverter.dateToTimestamp(value.refillResetAt);
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.sprayAt);
        if (_tmp_1 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_1);
        }
        // firmware_version is the column that getOutdatedDevices and its count compare with !=. A
        // device saved with a null firmwareVersion is therefore never reported by either query.
        if (value.firmwareVersion == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.firmwareVersion);
        }
        // The Java field deviceStatus maps to the column named status. Searching the SQL for a
        // device_status column finds nothing.
        if (value.deviceStatus == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.deviceStatus);
        }
        // variant_id is the key that getDevicesWithVariants uses to attach device_variants rows. A
        // null here gives the device an empty variant list there.
        if (value.variantId == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.variantId);
        }
        // syncAction is stored in cloud_sync_action, the column that getDevicesByAction matches by
        // equality together with user_id.
        if (value.syncAction == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.syncAction);
        }
        // Positions 27 to 30 hold the sync and lifecycle timestamps. deleted_at at 30 is the
        // column the read queries test with IS NULL or IS NOT NULL. A device whose deletedAt
        // converts to null stays visible to getDevices and getDeviceByMac.
        final String _tmp_2 = TimestampConverter.dateToTimestamp(value.syncedAt);
        if (_tmp_2 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_2);
        }
        final String _tmp_3 = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp_3 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_3);
        }
        final String _tmp_4 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_4 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_4);
        }
        final String _tmp_5 = TimestampConverter.dateToTimestamp(value.deletedAt);
        if (_tmp_5 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_5);
        }
        // deviceUID is a long and is bound last, matching device_uid at the end of the column
        // list; getDeviceByUid looks rows up by this value.
        stmt.bindLong(31, value.deviceUID);
      }
    };
    // Used by updateDevice. Each call rewrites all 31 columns of the row selected by device_id.
    // Any field left unset or stale on the AerDevice overwrites whatever the row held.
    this.__updateAdapterOfAerDevice = new EntityDeletionOrUpdateAdapter<AerDevice>(__db) {
      @Override
      public String createQuery() {
        // On a constraint violation, UPDATE OR ABORT backs out this statement's changes and raises
        // an error. If no row has the given device_id, the statement changes nothing and raises no
        // error.
        return "UPDATE OR ABORT `device_profiles` SET `device_id` = ?,`user_id` = ?,`device_name` = ?,`device_mac_address` = ?,`device_personalised_name` = ?,`device_interval` = ?,`refill_level` = ?,`spray_count` = ?,`spray_now_count_interval_zero` = ?,`spray_now_count_interval_ten` = ?,`spray_now_count_interval_twenty` = ?,`spray_now_count_interval_forty` = ?,`schedule_count_interval_ten` = ?,`schedule_count_interval_twenty` = ?,`schedule_count_interval_forty` = ?,`button_press_count_interval_ten` = ?,`button_press_count_interval_twenty` = ?,`button_press_count_interval_forty` = ?,`current_status` = ?,`battery_level` = ?,`refill_reset_at` = ?,`spray_at` = ?,`firmware_version` = ?,`status` = ?,`variant_id` = ?,`cloud_sync_action` = ?,`synced_at` = ?,`created_at` = ?,`updated_at` = ?,`deleted_at` = ?,`device_uid` = ? WHERE `device_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final AerDevice value) {
        // The binding order is the same as in the insert adapter, but there is no nullif. A
        // deviceId of 0 is written as 0, and the WHERE clause then looks for a row whose id is 0.
        stmt.bindLong(1, value.deviceId);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.deviceName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceName);
        }
        if (value.macAddress == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.macAddress);
        }
        if (value.devicePersonalisedName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.devicePersonalisedName);
        }
        // Counters are written from the object's current values. An update built from an AerDevice
        // read earlier overwrites any counts stored in the row since that read.
        stmt.bindLong(6, value.deviceInterval);
        stmt.bindLong(7, value.refillLevel);
        stmt.bindLong(8, value.sprayCount);
        stmt.bindLong(9, value.sprayNowCountIntervalZero);
        stmt.bindLong(10, value.sprayNowCountIntervalTen);
        stmt.bindLong(11, value.sprayNowCountIntervalTwenty);
        stmt.bindLong(12, value.sprayNowCountIntervalForty);
        stmt.bindLong(13, value.scheduleCountIntervalTen);
        stmt.bindLong(14, value.scheduleCountIntervalTwenty);
        stmt.bindLong(15, value.scheduleCountIntervalForty);
        stmt.bindLong(16, value.buttonPressCountIntervalTen);
        stmt.bindLong(17, value.buttonPressCountIntervalTwenty);
        stmt.bindLong(18, value.buttonPressCountIntervalForty);
        stmt.bindLong(19, value.currentStatus);
        stmt.bindLong(20, value.batteryLevel);
        // Timestamps are converted again on every update. A changed Date replaces the stored text,
        // and a Date for which the converter returns null clears the column to NULL.
        final String _tmp = TimestampConverter.dateToTimestamp(value.refillResetAt);
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.sprayAt);
        if (_tmp_1 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_1);
        }
        if (value.firmwareVersion == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.firmwareVersion);
        }
        if (value.deviceStatus == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.deviceStatus);
        }
        if (value.variantId == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.variantId);
        }
        if (value.syncAction == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.syncAction);
        }
        final String _tmp_2 = TimestampConverter.dateToTimestamp(value.syncedAt);
        if (_tmp_2 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_2);
        }
        final String _tmp_3 = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp_3 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_3);
        }
        final String _tmp_4 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_4 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_4);
        }
        // Setting deletedAt and calling updateDevice moves a row out of getDevices and into
        // getDeletedDevices, provided the converter returns non-null text for that Date.
        final String _tmp_5 = TimestampConverter.dateToTimestamp(value.deletedAt);
        if (_tmp_5 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_5);
        }
        stmt.bindLong(31, value.deviceUID);
        // Parameter 32 is the WHERE key. Both it and parameter 1 come from deviceId, so an update
        // always writes device_id back to the value it already matched on.
        stmt.bindLong(32, value.deviceId);
      }
    };
  }

  // Returns the row id that the insert reports back, taken from the adapter's insertAndReturnId.
  // With REPLACE, a colliding old row has already been removed when this id is produced.
  @Override
  public long addDevice(final AerDevice device) {
    // Room's guard that rejects this blocking call when it is made from inside a suspending
    // transaction. It runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    // The explicit transaction makes the insert all-or-nothing. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction in finally rolls the work back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAerDevice.insertAndReturnId(device);
      // Must run after the insert and before endTransaction. Without it, the finally block would
      // roll back even a successful insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The row count that handle produces is not returned. The method finishes the same way whether
  // zero rows or one row matched the deviceId.
  @Override
  public void updateDevice(final AerDevice device) {
    __db.assertNotSuspendingTransaction();
    // Same transaction pattern as addDevice: an exception from handle leaves the transaction
    // unmarked, and endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      // handle binds the object through the update adapter's bind method and executes the UPDATE
      // once for this single device.
      __updateAdapterOfAerDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every device whose deleted_at is NULL, across all users, in whatever order SQLite
  // produces, since there is no ORDER BY. An empty table gives an empty list, never null.
  @Override
  public List<AerDevice> getDevices() {
    final String _sql = "SELECT * FROM device_profiles WHERE deleted_at IS NULL";
    // The SQL has no placeholders, so the pooled query is acquired with zero argument slots and
    // nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means no in-memory copy of the result is requested, because this method reads the
    // cursor only once, front to back.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up once before the loop, so each row costs only positional reads. A
      // missing column throws IllegalArgumentException before any row is mapped.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      // The index for the deviceStatus field is taken from the column status, matching the name
      // mismatch in the write adapters.
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      // getCount only sets the initial capacity; the loop below decides how many devices are
      // actually added.
      final List<AerDevice> _result = new ArrayList<AerDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AerDevice _item;
        _item = new AerDevice();
        // The numeric columns are read with getInt and no null check. device_uid at the end is the
        // only column read with getLong.
        _item.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        // String columns are checked with isNull so that an SQL NULL comes back as a Java null;
        // the same pattern repeats for every text column.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item.deviceName = null;
        } else {
          _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _item.devicePersonalisedName = null;
        } else {
          _item.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _item.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _item.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _item.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _item.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _item.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _item.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _item.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _item.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _item.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _item.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _item.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _item.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _item.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _item.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _item.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        // Date columns are read as text and passed to TimestampConverter.fromTimestamp. A NULL
        // column passes null to the converter, and whatever Date it returns is stored unchanged.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _item.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _item.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _item.firmwareVersion = null;
        } else {
          _item.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _item.deviceStatus = null;
        } else {
          _item.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _item.variantId = null;
        } else {
          _item.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _item.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        // device_uid is read as a long, matching the bindLong at position 31 in both adapters.
        _item.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
        _result.add(_item);
      }
      // Devices appear in the list in the order the cursor returned their rows.
      return _result;
    } finally {
      // Runs even when mapping throws. release returns the RoomSQLiteQuery to Room's shared pool,
      // so the statement must not be touched after this point.
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same row filter as getDevices, but pairs each device with the device_variants rows
  // whose variant_id equals the device's variant_id. The work is three passes over one cursor:
  // collect the keys, fetch the variants for all keys, then build the results.
  @Override
  public List<DeviceWithVariant> getDevicesWithVariants() {
    final String _sql = "SELECT * FROM device_profiles WHERE deleted_at IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // true lets Room return an in-memory copy of the rows. That matters here because this method
    // walks the cursor twice and runs the variant query in between.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      // Maps each distinct variant_id to the list that will receive its variants. ArrayMap keeps
      // keys unique, so ten devices that share one variant_id produce one key and one list.
      final ArrayMap<String, ArrayList<AerDeviceVariant>> _collectionAerDeviceVariant = new ArrayMap<String, ArrayList<AerDeviceVariant>>();
      while (_cursor.moveToNext()) {
        // Devices with a NULL variant_id add no key here; in the build loop they get their own
        // fresh empty list instead.
        if (!_cursor.isNull(_cursorIndexOfVariantId)) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfVariantId);
          ArrayList<AerDeviceVariant> _tmpAerDeviceVariantsCollection = _collectionAerDeviceVariant.get(_tmpKey);
          // The empty list is created now, before any variant is known. Every key collected here
          // therefore still has a non-null list after the fetch, even when no variant row matched
          // it.
          if (_tmpAerDeviceVariantsCollection == null) {
            _tmpAerDeviceVariantsCollection = new ArrayList<AerDeviceVariant>();
            _collectionAerDeviceVariant.put(_tmpKey, _tmpAerDeviceVariantsCollection);
          }
        }
      }
      // Rewinds to before the first row so the next moveToNext loop starts again at row one.
      // Without this, the cursor would already be past the end and the result would be empty.
      _cursor.moveToPosition(-1);
      // Fills the lists in place. The map values are the same ArrayList objects that the build
      // loop looks up again below.
      __fetchRelationshipdeviceVariantsAscomMirotiaAermaticModelsAerDeviceVariant(_collectionAerDeviceVariant);
      // Sized from the same cursor count as the first pass; one DeviceWithVariant is produced per
      // device row, whatever its variant.
      final List<DeviceWithVariant> _result = new ArrayList<DeviceWithVariant>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceWithVariant _item;
        final AerDevice _tmpAerDevice;
        // aerDevice is left null only when all 31 columns of the row are NULL. A row with any
        // non-null column, even just device_id, becomes a full AerDevice.
        if (! (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfMacAddress) && _cursor.isNull(_cursorIndexOfDevicePersonalisedName) && _cursor.isNull(_cursorIndexOfDeviceInterval) && _cursor.isNull(_cursorIndexOfRefillLevel) && _cursor.isNull(_cursorIndexOfSprayCount) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalZero) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalTen) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalTwenty) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalForty) && _cursor.isNull(_cursorIndexOfScheduleCountIntervalTen) && _cursor.isNull(_cursorIndexOfScheduleCountIntervalTwenty) && _cursor.isNull(_cursorIndexOfScheduleCountIntervalForty) && _cursor.isNull(_cursorIndexOfButtonPressCountIntervalTen) && _cursor.isNull(_cursorIndexOfButtonPressCountIntervalTwenty) && _cursor.isNull(_cursorIndexOfButtonPressCountIntervalForty) && _cursor.isNull(_cursorIndexOfCurrentStatus) && _cursor.isNull(_cursorIndexOfBatteryLevel) && _cursor.isNull(_cursorIndexOfRefillResetAt) && _cursor.isNull(_cursorIndexOfSprayAt) && _cursor.isNull(_cursorIndexOfFirmwareVersion) && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfVariantId) && _cursor.isNull(_cursorIndexOfSyncAction) && _cursor.isNull(_cursorIndexOfSyncedAt) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfDeletedAt) && _cursor.isNull(_cursorIndexOfDeviceUID))) {
          _tmpAerDevice = new AerDevice();
          _tmpAerDevice.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmpAerDevice.userId = null;
          } else {
            _tmpAerDevice.userId = _cursor.getString(_cursorIndexOfUserId);
          }
          if (_cursor.isNull(_cursorIndexOfDeviceName)) {
            _tmpAerDevice.deviceName = null;
          } else {
            _tmpAerDevice.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
          }
          if (_cursor.isNull(_cursorIndexOfMacAddress)) {
            _tmpAerDevice.macAddress = null;
          } else {
            _tmpAerDevice.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
          }
          if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
            _tmpAerDevice.devicePersonalisedName = null;
          } else {
            _tmpAerDevice.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
          }
          _tmpAerDevice.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
          _tmpAerDevice.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
          _tmpAerDevice.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
          _tmpAerDevice.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
          _tmpAerDevice.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
          _tmpAerDevice.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
          _tmpAerDevice.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
          _tmpAerDevice.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
          _tmpAerDevice.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
          _tmpAerDevice.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
          _tmpAerDevice.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
          _tmpAerDevice.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
          _tmpAerDevice.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
          _tmpAerDevice.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
          _tmpAerDevice.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
          }
          _tmpAerDevice.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfSprayAt)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
          }
          _tmpAerDevice.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
          if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
            _tmpAerDevice.firmwareVersion = null;
          } else {
            _tmpAerDevice.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
          }
          if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
            _tmpAerDevice.deviceStatus = null;
          } else {
            _tmpAerDevice.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
          }
          if (_cursor.isNull(_cursorIndexOfVariantId)) {
            _tmpAerDevice.variantId = null;
          } else {
            _tmpAerDevice.variantId = _cursor.getString(_cursorIndexOfVariantId);
          }
          if (_cursor.isNull(_cursorIndexOfSyncAction)) {
            _tmpAerDevice.syncAction = null;
          } else {
            _tmpAerDevice.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
          }
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
          }
          _tmpAerDevice.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
          }
          _tmpAerDevice.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
          }
          _tmpAerDevice.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
          final String _tmp_5;
          if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
          }
          _tmpAerDevice.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
          _tmpAerDevice.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
        }  else  {
          _tmpAerDevice = null;
        }
        // The lookup reuses the lists filled by the fetch. Two devices with the same variant_id
        // therefore hold the very same ArrayList object, and changing one device's list changes
        // the other's.
        final ArrayList<AerDeviceVariant> _tmpAerDeviceVariantsCollection_1;
        if (!_cursor.isNull(_cursorIndexOfVariantId)) {
          final String _tmpKey_1 = _cursor.getString(_cursorIndexOfVariantId);
          _tmpAerDeviceVariantsCollection_1 = _collectionAerDeviceVariant.get(_tmpKey_1);
        } else {
          _tmpAerDeviceVariantsCollection_1 = null;
        }
        final ArrayList<AerDeviceVariant> _tmpAerDeviceVariant_1 = _tmpAerDeviceVariantsCollection_1;
        // A wrapper is created for every row, so the result has exactly one entry per matching
        // device row.
        _item = new DeviceWithVariant();
        _item.aerDevice = _tmpAerDevice;
        // Reached only when variant_id is NULL, because every non-null key was given a list in the
        // first pass. Every result therefore has a non-null list, possibly empty.
        if(_tmpAerDeviceVariant_1 == null) {
          _item.aerDeviceVariant = new ArrayList<AerDeviceVariant>();
        } else {
          _item.aerDeviceVariant = _tmpAerDeviceVariant_1;
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters on user_id as well as deleted_at, then attaches variants in the same three passes as
  // the overload without arguments.
  @Override
  public List<DeviceWithVariant> getDevicesWithVariants(final String userId) {
    final String _sql = "SELECT * FROM device_profiles WHERE user_id = ? AND deleted_at IS NULL";
    // One slot for the user_id placeholder; the deleted_at IS NULL condition takes no argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId is bound as NULL. Since user_id = NULL is never true in SQL, that call returns
    // an empty list rather than the devices that have no user.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // The copy flag is true for the same reason as in the other overload: the cursor is walked
    // twice, with the variant query in between.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      // Keys are gathered only from this user's non-deleted rows, so the variant query asks only
      // for variants that those rows reference.
      final ArrayMap<String, ArrayList<AerDeviceVariant>> _collectionAerDeviceVariant = new ArrayMap<String, ArrayList<AerDeviceVariant>>();
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfVariantId)) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfVariantId);
          ArrayList<AerDeviceVariant> _tmpAerDeviceVariantsCollection = _collectionAerDeviceVariant.get(_tmpKey);
          if (_tmpAerDeviceVariantsCollection == null) {
            _tmpAerDeviceVariantsCollection = new ArrayList<AerDeviceVariant>();
            _collectionAerDeviceVariant.put(_tmpKey, _tmpAerDeviceVariantsCollection);
          }
        }
      }
      // The key-collecting loop left the cursor after the last row; this rewind is what lets the
      // build loop see any rows at all.
      _cursor.moveToPosition(-1);
      // For example, three devices with variant ids A, A and B produce a two-key map and one IN
      // query with two placeholders, and the two A devices end up sharing one list.
      __fetchRelationshipdeviceVariantsAscomMirotiaAermaticModelsAerDeviceVariant(_collectionAerDeviceVariant);
      final List<DeviceWithVariant> _result = new ArrayList<DeviceWithVariant>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceWithVariant _item;
        final AerDevice _tmpAerDevice;
        // A row that matched user_id = ? has a non-null user_id, so the all-NULL test is always
        // false here. aerDevice is never null in this overload.
        if (! (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfMacAddress) && _cursor.isNull(_cursorIndexOfDevicePersonalisedName) && _cursor.isNull(_cursorIndexOfDeviceInterval) && _cursor.isNull(_cursorIndexOfRefillLevel) && _cursor.isNull(_cursorIndexOfSprayCount) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalZero) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalTen) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalTwenty) && _cursor.isNull(_cursorIndexOfSprayNowCountIntervalForty) && _cursor.isNull(_cursorIndexOfScheduleCountIntervalTen) && _cursor.isNull(_cursorIndexOfScheduleCountIntervalTwenty) && _cursor.isNull(_cursorIndexOfScheduleCountIntervalForty) && _cursor.isNull(_cursorIndexOfButtonPressCountIntervalTen) && _cursor.isNull(_cursorIndexOfButtonPressCountIntervalTwenty) && _cursor.isNull(_cursorIndexOfButtonPressCountIntervalForty) && _cursor.isNull(_cursorIndexOfCurrentStatus) && _cursor.isNull(_cursorIndexOfBatteryLevel) && _cursor.isNull(_cursorIndexOfRefillResetAt) && _cursor.isNull(_cursorIndexOfSprayAt) && _cursor.isNull(_cursorIndexOfFirmwareVersion) && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfVariantId) && _cursor.isNull(_cursorIndexOfSyncAction) && _cursor.isNull(_cursorIndexOfSyncedAt) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfDeletedAt) && _cursor.isNull(_cursorIndexOfDeviceUID))) {
          _tmpAerDevice = new AerDevice();
          _tmpAerDevice.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmpAerDevice.userId = null;
          } else {
            _tmpAerDevice.userId = _cursor.getString(_cursorIndexOfUserId);
          }
          if (_cursor.isNull(_cursorIndexOfDeviceName)) {
            _tmpAerDevice.deviceName = null;
          } else {
            _tmpAerDevice.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
          }
          if (_cursor.isNull(_cursorIndexOfMacAddress)) {
            _tmpAerDevice.macAddress = null;
          } else {
            _tmpAerDevice.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
          }
          if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
            _tmpAerDevice.devicePersonalisedName = null;
          } else {
            _tmpAerDevice.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
          }
          _tmpAerDevice.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
          _tmpAerDevice.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
          _tmpAerDevice.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
          _tmpAerDevice.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
          _tmpAerDevice.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
          _tmpAerDevice.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
          _tmpAerDevice.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
          _tmpAerDevice.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
          _tmpAerDevice.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
          _tmpAerDevice.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
          _tmpAerDevice.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
          _tmpAerDevice.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
          _tmpAerDevice.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
          _tmpAerDevice.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
          _tmpAerDevice.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
          }
          _tmpAerDevice.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfSprayAt)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
          }
          _tmpAerDevice.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
          if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
            _tmpAerDevice.firmwareVersion = null;
          } else {
            _tmpAerDevice.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
          }
          if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
            _tmpAerDevice.deviceStatus = null;
          } else {
            _tmpAerDevice.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
          }
          if (_cursor.isNull(_cursorIndexOfVariantId)) {
            _tmpAerDevice.variantId = null;
          } else {
            _tmpAerDevice.variantId = _cursor.getString(_cursorIndexOfVariantId);
          }
          if (_cursor.isNull(_cursorIndexOfSyncAction)) {
            _tmpAerDevice.syncAction = null;
          } else {
            _tmpAerDevice.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
          }
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
          }
          _tmpAerDevice.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
          }
          _tmpAerDevice.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
          }
          _tmpAerDevice.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
          final String _tmp_5;
          if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
          }
          _tmpAerDevice.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
          _tmpAerDevice.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
        }  else  {
          _tmpAerDevice = null;
        }
        final ArrayList<AerDeviceVariant> _tmpAerDeviceVariantsCollection_1;
        if (!_cursor.isNull(_cursorIndexOfVariantId)) {
          final String _tmpKey_1 = _cursor.getString(_cursorIndexOfVariantId);
          _tmpAerDeviceVariantsCollection_1 = _collectionAerDeviceVariant.get(_tmpKey_1);
        } else {
          _tmpAerDeviceVariantsCollection_1 = null;
        }
        final ArrayList<AerDeviceVariant> _tmpAerDeviceVariant_1 = _tmpAerDeviceVariantsCollection_1;
        _item = new DeviceWithVariant();
        _item.aerDevice = _tmpAerDevice;
        // Only rows whose variant_id is NULL take this branch, and each such row gets its own new
        // empty list rather than a shared one.
        if(_tmpAerDeviceVariant_1 == null) {
          _item.aerDeviceVariant = new ArrayList<AerDeviceVariant>();
        } else {
          _item.aerDeviceVariant = _tmpAerDeviceVariant_1;
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one user's rows whose cloud_sync_action equals syncAction. Unlike the other list
  // queries there is no deleted_at condition, so soft-deleted rows are included.
  @Override
  public List<AerDevice> getDevicesByAction(final String userId, final String syncAction) {
    final String _sql = "SELECT * FROM device_profiles WHERE user_id = ? AND cloud_sync_action = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both arguments are compared with SQL equality, so passing null for either one matches no
    // rows and the result is an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Argument positions follow the placeholder order in the SQL: 1 is user_id and 2 is
    // cloud_sync_action.
    _argIndex = 2;
    if (syncAction == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncAction);
    }
    __db.assertNotSuspendingTransaction();
    // Single forward pass with no related query, so no in-memory copy is requested.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      final List<AerDevice> _result = new ArrayList<AerDevice>(_cursor.getCount());
      // Each row is mapped field by field exactly as in getDevices. A column added to or renamed
      // in AerDevice has to be repeated in every one of these mapping blocks and in both adapters.
      while(_cursor.moveToNext()) {
        final AerDevice _item;
        _item = new AerDevice();
        _item.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item.deviceName = null;
        } else {
          _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _item.devicePersonalisedName = null;
        } else {
          _item.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _item.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _item.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _item.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _item.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _item.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _item.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _item.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _item.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _item.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _item.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _item.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _item.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _item.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _item.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _item.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _item.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _item.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _item.firmwareVersion = null;
        } else {
          _item.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _item.deviceStatus = null;
        } else {
          _item.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _item.variantId = null;
        } else {
          _item.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _item.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _item.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The complement of getDevices: only rows whose deleted_at is set, across all users and sync
  // actions.
  @Override
  public List<AerDevice> getDeletedDevices() {
    final String _sql = "SELECT * FROM device_profiles WHERE deleted_at IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Read once, front to back; false requests no copy of the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      final List<AerDevice> _result = new ArrayList<AerDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AerDevice _item;
        _item = new AerDevice();
        _item.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item.deviceName = null;
        } else {
          _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _item.devicePersonalisedName = null;
        } else {
          _item.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _item.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _item.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _item.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _item.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _item.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _item.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _item.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _item.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _item.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _item.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _item.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _item.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _item.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _item.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _item.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _item.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _item.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _item.firmwareVersion = null;
        } else {
          _item.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _item.deviceStatus = null;
        } else {
          _item.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _item.variantId = null;
        } else {
          _item.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _item.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        // deleted_at is never NULL in these rows because of the IS NOT NULL filter; deletedAt
        // receives whatever fromTimestamp returns for that text.
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _item.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by exact MAC text with no deleted_at filter, so it can return a soft-deleted
  // device; getDeviceByMac below skips such rows. Returns null when nothing matches.
  @Override
  public AerDevice getDeviceByMacAddress(final String macAddress) {
    // LIMIT 1 with no ORDER BY means that if several rows share a MAC, for instance a deleted one
    // and a live one, which row comes back is not defined.
    final String _sql = "SELECT * FROM device_profiles WHERE device_mac_address = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null MAC is bound as NULL, and device_mac_address = NULL matches nothing, so the method
    // returns null.
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      final AerDevice _result;
      // moveToFirst is false only for an empty result, and that is the only path to a null return;
      // a found row is mapped like the list queries.
      if(_cursor.moveToFirst()) {
        _result = new AerDevice();
        _result.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _result.macAddress = null;
        } else {
          _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _result.devicePersonalisedName = null;
        } else {
          _result.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _result.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _result.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _result.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _result.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _result.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _result.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _result.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _result.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _result.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _result.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _result.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _result.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _result.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _result.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _result.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _result.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _result.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _result.firmwareVersion = null;
        } else {
          _result.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _result.deviceStatus = null;
        } else {
          _result.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _result.variantId = null;
        } else {
          _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _result.syncAction = null;
        } else {
          _result.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _result.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _result.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _result.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same as getDeviceByMacAddress but adds deleted_at IS NULL. A MAC whose only row is
  // soft-deleted gives null here and a device there.
  @Override
  public AerDevice getDeviceByMac(final String macAddress) {
    // When a deleted row and a live row share a MAC, only the live one can be returned here, while
    // getDeviceByMacAddress may return either.
    final String _sql = "SELECT * FROM device_profiles WHERE device_mac_address = ? AND deleted_at IS NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      final AerDevice _result;
      // A null result means no live row has this MAC. Telling an unseen device from a deleted one
      // needs getDeviceByMacAddress or getDeletedDevices.
      if(_cursor.moveToFirst()) {
        _result = new AerDevice();
        _result.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _result.macAddress = null;
        } else {
          _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _result.devicePersonalisedName = null;
        } else {
          _result.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _result.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _result.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _result.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _result.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _result.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _result.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _result.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _result.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _result.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _result.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _result.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _result.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _result.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _result.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _result.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _result.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _result.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _result.firmwareVersion = null;
        } else {
          _result.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _result.deviceStatus = null;
        } else {
          _result.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _result.variantId = null;
        } else {
          _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _result.syncAction = null;
        } else {
          _result.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _result.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _result.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _result.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up by device_id with no deleted_at filter, so a soft-deleted device is still returned;
  // the result is null when no row has that id.
  @Override
  public AerDevice getDeviceById(final int deviceId) {
    final String _sql = "SELECT * FROM device_profiles WHERE device_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding and compared numerically against device_id.
    _statement.bindLong(_argIndex, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      final AerDevice _result;
      // Only the first row is read; LIMIT 1 already keeps the cursor to at most one row.
      if(_cursor.moveToFirst()) {
        _result = new AerDevice();
        _result.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _result.macAddress = null;
        } else {
          _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _result.devicePersonalisedName = null;
        } else {
          _result.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _result.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _result.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _result.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _result.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _result.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _result.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _result.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _result.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _result.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _result.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _result.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _result.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _result.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _result.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _result.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _result.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _result.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _result.firmwareVersion = null;
        } else {
          _result.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _result.deviceStatus = null;
        } else {
          _result.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _result.variantId = null;
        } else {
          _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _result.syncAction = null;
        } else {
          _result.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _result.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _result.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _result.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The argument named deviceId is matched against the device_uid column, not device_id. It is a
  // long, matching the deviceUID field. No deleted_at filter applies.
  @Override
  public AerDevice getDeviceByUid(final long deviceId) {
    final String _sql = "SELECT * FROM device_profiles WHERE device_uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindLong keeps the full 64-bit value, so the comparison uses the same width as the long
    // deviceUID bound by the adapters.
    _statement.bindLong(_argIndex, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      final AerDevice _result;
      // The result is null when no row, deleted or not, carries this device_uid.
      if(_cursor.moveToFirst()) {
        _result = new AerDevice();
        _result.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _result.macAddress = null;
        } else {
          _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _result.devicePersonalisedName = null;
        } else {
          _result.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _result.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _result.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _result.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _result.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _result.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _result.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _result.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _result.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _result.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _result.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _result.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _result.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _result.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _result.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _result.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _result.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _result.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _result.firmwareVersion = null;
        } else {
          _result.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _result.deviceStatus = null;
        } else {
          _result.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _result.variantId = null;
        } else {
          _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _result.syncAction = null;
        } else {
          _result.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _result.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _result.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _result.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists non-deleted devices whose firmware_version differs from the given text. The test is
  // plain string inequality, not a version ordering, so a device on a newer version than the
  // argument is returned too.
  @Override
  public List<AerDevice> getOutdatedDevices(final String firmwareVersion) {
    // Under SQL's three-valued logic, rows with a NULL firmware_version are excluded, because NULL
    // != 'x' is NULL rather than true. Example with the argument "2.1": rows "2.0" and "2.2" are
    // returned, while "2.1" and NULL are not.
    final String _sql = "SELECT * FROM device_profiles where firmware_version != ? AND deleted_at IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Passing null makes the condition firmware_version != NULL, which is never true, so the list
    // comes back empty.
    if (firmwareVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firmwareVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_address");
      final int _cursorIndexOfDevicePersonalisedName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_personalised_name");
      final int _cursorIndexOfDeviceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "device_interval");
      final int _cursorIndexOfRefillLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_level");
      final int _cursorIndexOfSprayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_count");
      final int _cursorIndexOfSprayNowCountIntervalZero = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_zero");
      final int _cursorIndexOfSprayNowCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_ten");
      final int _cursorIndexOfSprayNowCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_twenty");
      final int _cursorIndexOfSprayNowCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_now_count_interval_forty");
      final int _cursorIndexOfScheduleCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_ten");
      final int _cursorIndexOfScheduleCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_twenty");
      final int _cursorIndexOfScheduleCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_count_interval_forty");
      final int _cursorIndexOfButtonPressCountIntervalTen = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_ten");
      final int _cursorIndexOfButtonPressCountIntervalTwenty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_twenty");
      final int _cursorIndexOfButtonPressCountIntervalForty = CursorUtil.getColumnIndexOrThrow(_cursor, "button_press_count_interval_forty");
      final int _cursorIndexOfCurrentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "current_status");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfRefillResetAt = CursorUtil.getColumnIndexOrThrow(_cursor, "refill_reset_at");
      final int _cursorIndexOfSprayAt = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_at");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfSyncAction = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync_action");
      final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfDeviceUID = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uid");
      // Result order is the cursor's order; nothing sorts by version or id.
      final List<AerDevice> _result = new ArrayList<AerDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AerDevice _item;
        _item = new AerDevice();
        _item.deviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item.deviceName = null;
        } else {
          _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _item.macAddress = null;
        } else {
          _item.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfDevicePersonalisedName)) {
          _item.devicePersonalisedName = null;
        } else {
          _item.devicePersonalisedName = _cursor.getString(_cursorIndexOfDevicePersonalisedName);
        }
        _item.deviceInterval = _cursor.getInt(_cursorIndexOfDeviceInterval);
        _item.refillLevel = _cursor.getInt(_cursorIndexOfRefillLevel);
        _item.sprayCount = _cursor.getInt(_cursorIndexOfSprayCount);
        _item.sprayNowCountIntervalZero = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalZero);
        _item.sprayNowCountIntervalTen = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTen);
        _item.sprayNowCountIntervalTwenty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalTwenty);
        _item.sprayNowCountIntervalForty = _cursor.getInt(_cursorIndexOfSprayNowCountIntervalForty);
        _item.scheduleCountIntervalTen = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTen);
        _item.scheduleCountIntervalTwenty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalTwenty);
        _item.scheduleCountIntervalForty = _cursor.getInt(_cursorIndexOfScheduleCountIntervalForty);
        _item.buttonPressCountIntervalTen = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTen);
        _item.buttonPressCountIntervalTwenty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalTwenty);
        _item.buttonPressCountIntervalForty = _cursor.getInt(_cursorIndexOfButtonPressCountIntervalForty);
        _item.currentStatus = _cursor.getInt(_cursorIndexOfCurrentStatus);
        _item.batteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRefillResetAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRefillResetAt);
        }
        _item.refillResetAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSprayAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSprayAt);
        }
        _item.sprayAt = TimestampConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _item.firmwareVersion = null;
        } else {
          _item.firmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _item.deviceStatus = null;
        } else {
          _item.deviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _item.variantId = null;
        } else {
          _item.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfSyncAction)) {
          _item.syncAction = null;
        } else {
          _item.syncAction = _cursor.getString(_cursorIndexOfSyncAction);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncedAt);
        }
        _item.syncedAt = TimestampConverter.fromTimestamp(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.updatedAt = TimestampConverter.fromTimestamp(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        _item.deletedAt = TimestampConverter.fromTimestamp(_tmp_5);
        _item.deviceUID = _cursor.getLong(_cursorIndexOfDeviceUID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the rows that getOutdatedDevices would return, without building them. count(device_id)
  // also skips any row whose device_id is NULL.
  @Override
  public int getCountOfOutdatedDevices(final String firmwareVersion) {
    // Same WHERE clause as getOutdatedDevices. The count and the list agree only while both SQL
    // strings are edited together.
    final String _sql = "SELECT count(device_id) FROM device_profiles where firmware_version != ? AND deleted_at IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with the list query, a null argument matches nothing and yields a count of 0.
    if (firmwareVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firmwareVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds and
      // column 0 holds the count, which is 0 when nothing matches. The else branch only guards an
      // empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // TimestampConverter is called only through static methods in this class, so no converter
  // objects are reported as needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in _map with the device_variants rows whose variant_id equals its key. Results
  // go into the lists the map already holds; nothing is returned, and that is how the callers see
  // them. An empty map returns at once without a query.
  private void __fetchRelationshipdeviceVariantsAscomMirotiaAermaticModelsAerDeviceVariant(
      final ArrayMap<String, ArrayList<AerDeviceVariant>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite limits bound parameters, so large key sets are fetched in batches of 999
    if (_map.size() > 999) {
      // Batches share the original list objects, because valueAt returns the caller's ArrayList;
      // filling a batch therefore fills the caller's map too. For 2100 keys the loop makes calls
      // with 999, 999 and then 102 keys.
      ArrayMap<String, ArrayList<AerDeviceVariant>> _tmpInnerMap = new ArrayMap<String, ArrayList<AerDeviceVariant>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Each full batch goes through this method again. With exactly 999 entries it is not above
        // the limit, so that call takes the single-query path below.
        if (_tmpIndex == 999) {
          __fetchRelationshipdeviceVariantsAscomMirotiaAermaticModelsAerDeviceVariant(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AerDeviceVariant>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the remainder. When the key count is an exact multiple of 999, _tmpIndex is 0 here
      // and no extra call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipdeviceVariantsAscomMirotiaAermaticModelsAerDeviceVariant(_tmpInnerMap);
      }
      // Returns so the oversized map itself is never turned into one query with too many
      // parameters.
      return;
    }
    // Builds the IN clause with one placeholder per key; for three keys, appendPlaceholders writes
    // ?,?,? between the parentheses.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `variant_id`,`variant_name`,`product_name`,`description`,`image_path`,`variant_color`,`variant_shopping_link`,`created_at`,`updated_at` FROM `device_variants` WHERE `variant_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The IN list is the only source of parameters, so the argument count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order. The order does not matter, because returned rows
    // are matched back to lists by their variant_id value, not by position.
    for (String _item : __mapKeySet) {
      // The callers in this class add only non-null keys, so from them the NULL branch is not
      // taken.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs while the caller's device cursor is still open; the caller reads that cursor again only
    // after this method returns.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. In that case every list is left as it was
      // and the method returns.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "variant_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfVariantName = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_name");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfVariantColor = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_color");
      final int _cursorIndexOfVariantShoppingLink = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_shopping_link");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      while(_cursor.moveToNext()) {
        // A variant row with a NULL variant_id has no key to match, so it is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          final ArrayList<AerDeviceVariant> _tmpRelation = _map.get(_tmpKey);
          // Skips any returned row whose variant_id string is not a key of this map; matched rows
          // are appended to the shared list for that key.
          if (_tmpRelation != null) {
            final AerDeviceVariant _item_1;
            final String _tmpVariantName;
            if (_cursor.isNull(_cursorIndexOfVariantName)) {
              _tmpVariantName = null;
            } else {
              _tmpVariantName = _cursor.getString(_cursorIndexOfVariantName);
            }
            final String _tmpVariantColor;
            if (_cursor.isNull(_cursorIndexOfVariantColor)) {
              _tmpVariantColor = null;
            } else {
              _tmpVariantColor = _cursor.getString(_cursorIndexOfVariantColor);
            }
            final String _tmpVariantShoppingLink;
            if (_cursor.isNull(_cursorIndexOfVariantShoppingLink)) {
              _tmpVariantShoppingLink = null;
            } else {
              _tmpVariantShoppingLink = _cursor.getString(_cursorIndexOfVariantShoppingLink);
            }
            final Date _tmpCreatedAt;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = TimestampConverter.fromTimestamp(_tmp);
            final Date _tmpUpdatedAt;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = TimestampConverter.fromTimestamp(_tmp_1);
            // The constructor takes the name, color, shopping link and the two dates; variantId,
            // productName, description and imagePath are assigned after construction.
            _item_1 = new AerDeviceVariant(_tmpVariantName,_tmpVariantColor,_tmpVariantShoppingLink,_tmpCreatedAt,_tmpUpdatedAt);
            if (_cursor.isNull(_cursorIndexOfVariantId)) {
              _item_1.variantId = null;
            } else {
              _item_1.variantId = _cursor.getString(_cursorIndexOfVariantId);
            }
            if (_cursor.isNull(_cursorIndexOfProductName)) {
              _item_1.productName = null;
            } else {
              _item_1.productName = _cursor.getString(_cursorIndexOfProductName);
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item_1.description = null;
            } else {
              _item_1.description = _cursor.getString(_cursorIndexOfDescription);
            }
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _item_1.imagePath = null;
            } else {
              _item_1.imagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            // Appends rather than replaces. A key matched by two device_variants rows therefore
            // gets two entries in its list.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Runs whether mapping finishes or throws; lists filled before an exception keep the entries
      // already added.
      _cursor.close();
    }
  }
}

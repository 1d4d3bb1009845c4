/*
 * Runs NotificationDao's SQL against the notifications table. The constructor prepares an
 * insertion adapter, a deletion adapter and a reusable delete statement; each write method binds
 * its arguments and runs inside a transaction on the shared RoomDatabase. The read methods take a
 * pooled query, bind it, read the cursor into a count or into Notifications objects, and release
 * both in a finally block. createdAt goes through TimestampConverter in both directions.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirotia.aermatic.helpers.TimestampConverter;
import com.mirotia.aermatic.models.Notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NotificationDao over the notifications table, in the form Room generates for it; the columns
 * follow the fields of Notifications in order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
  // The database that every statement, transaction and cursor here goes through.
  private final RoomDatabase __db;

  // Builds and caches the INSERT, then binds one Notifications per call.
  private final EntityInsertionAdapter<Notifications> __insertionAdapterOfNotifications;

  // Deletes by primary key only.
  private final EntityDeletionOrUpdateAdapter<Notifications> __deletionAdapterOfNotifications;

  // Reused by every deletePushNotifications call: acquired, bound, run and then released.
  private final SharedSQLiteStatement __preparedStmtOfDeletePushNotifications;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotifications = new EntityInsertionAdapter<Notifications>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id of a new notification.
        return "INSERT OR ABORT INTO `notifications` (`notification_id`,`user_id`,`device_mac_id`,`title`,`message`,`type`,`source`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final Notifications value) {
        // notificationId 0 binds as 0, which nullif turns into NULL, so the row gets a new id; an
        // id of 7 is inserted as 7, and OR ABORT fails the insert if 7 already exists.
        stmt.bindLong(1, value.notificationId);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.deviceMacId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceMacId);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        if (value.message == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.message);
        }
        if (value.type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.type);
        }
        if (value.source == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.source);
        }
        // Dates are stored as the TEXT that TimestampConverter produces; a null date is bound as
        // NULL.
        final String _tmp = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
      }
    };
    this.__deletionAdapterOfNotifications = new EntityDeletionOrUpdateAdapter<Notifications>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notifications` WHERE `notification_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final Notifications value) {
        stmt.bindLong(1, value.notificationId);
      }
    };
    this.__preparedStmtOfDeletePushNotifications = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notifications WHERE user_id = ? AND device_mac_id = ? AND type = ?";
        return _query;
      }
    };
  }

  @Override
  public void addNotification(final Notifications notification) {
    // Throws when called inside a coroutine transaction, because this method blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
      __insertionAdapterOfNotifications.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Matches on notificationId only, so the notification must have been read from the table.
  @Override
  public void deleteNotification(final Notifications notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A notification whose id matches no row deletes nothing, without an error.
      __deletionAdapterOfNotifications.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePushNotifications(final String userId, final String aermaticBarcode,
      final String pushType) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must be released after use, so the finally block below always does so.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePushNotifications.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and `= NULL` is never true in SQL, so a null user, barcode or
    // type deletes nothing.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (aermaticBarcode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, aermaticBarcode);
    }
    _argIndex = 3;
    if (pushType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pushType);
    }
    __db.beginTransaction();
    try {
      // The number of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the next caller gets a statement that is not still
      // in use.
      __preparedStmtOfDeletePushNotifications.release(_stmt);
    }
  }

  @Override
  public int isPushNotificationExists(final String userId, final String aermaticBarcode,
      final String pushType) {
    final String _sql = "SELECT count(notification_id) FROM notifications WHERE user_id = ? AND device_mac_id = ? AND type = ?";
    // A pooled query with three arguments; release below returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // As in the delete, a null argument makes the count 0.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (aermaticBarcode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, aermaticBarcode);
    }
    _argIndex = 3;
    if (pushType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pushType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A count query always yields one row; the 0 branch covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the statement, and does both even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Newest first; notifications stamped in the same millisecond come in reverse order of adding.
  @Override
  public List<Notifications> getNotifications(final String userId) {
    final String _sql = "SELECT * FROM notifications WHERE user_id = ? ORDER BY created_at DESC, notification_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId matches no rows, so the list comes back empty, not null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks the column, so a schema change fails here and not as wrong
      // data.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mac_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      // Sized to the row count, so the list does not grow while it is filled.
      final List<Notifications> _result = new ArrayList<Notifications>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notifications _item;
        _item = new Notifications();
        // notification_id is never NULL, so it is read without a null check.
        _item.notificationId = _cursor.getInt(_cursorIndexOfNotificationId);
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
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _item.source = null;
        } else {
          _item.source = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        // A NULL created_at is passed as null to fromTimestamp.
        _item.createdAt = TimestampConverter.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because TimestampConverter is called through static methods, so Room has no converter
  // instance to supply.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

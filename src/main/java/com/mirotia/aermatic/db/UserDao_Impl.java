/*
 * Carries out UserDao over the users table. Two statement adapters are built once in the
 * constructor and reused. The insertion adapter runs INSERT OR REPLACE, and the update adapter
 * runs UPDATE OR ABORT keyed on user_id. Each write opens its own transaction around a single
 * adapter call. getUserById binds the id into a pooled query, maps at most one cursor row back
 * onto a new User, and then frees the cursor and the pooled statement. Every column travels as
 * text; created_at and updated_at pass through TimestampConverter in both directions.
 */
package com.mirotia.aermatic.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirotia.aermatic.helpers.TimestampConverter;
import com.mirotia.aermatic.models.User;

import java.util.Collections;
import java.util.List;

/**
 * UserDao over the users table, in the form Room generates for it; the columns follow the fields
 * of User in order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The database every adapter and query runs against; the write methods open and close
  // transactions on it.
  private final RoomDatabase __db;

  // Holds a compiled INSERT OR REPLACE statement that addUser reuses on each call.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Holds a compiled UPDATE statement that updateUser reuses; its WHERE clause takes the user's
  // own id.
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // Only builds the two adapters here; no SQL runs until a DAO method is called.
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement text comes from createQuery and the values from bind, which fills the 18
    // placeholders in column order.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A row with the same key is deleted and this one inserted, so every stored column is
        // overwritten, even with nulls from the User passed in.
        return "INSERT OR REPLACE INTO `users` (`user_id`,`full_name`,`email`,`mobile_number`,`gender`,`age_group`,`zip_code`,`location`,`country_code`,`latitude`,`longitude`,`login_type`,`social_login_id`,`access_token`,`is_device_registered`,`is_user_registered`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final User value) {
        // A null field is bound as SQL NULL rather than skipped; otherwise the placeholder would
        // keep an older binding.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.fullName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fullName);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
        if (value.mobileNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mobileNumber);
        }
        if (value.gender == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gender);
        }
        if (value.ageGroup == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ageGroup);
        }
        if (value.zipCode == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.zipCode);
        }
        if (value.location == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.location);
        }
        if (value.countryCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.countryCode);
        }
        // Latitude and longitude are bound as text like every other column, so no numeric
        // conversion happens here.
        if (value.latitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.longitude);
        }
        if (value.loginType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.loginType);
        }
        if (value.socialLoginId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.socialLoginId);
        }
        if (value.accessToken == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.accessToken);
        }
        // The registration flags are strings on User and are stored as they stand.
        if (value.isDeviceRegistered == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.isDeviceRegistered);
        }
        if (value.isUserRegistered == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.isUserRegistered);
        }
        // The Date is turned into text first; if the converter yields null, the column gets NULL.
        final String _tmp = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
      }
    };
    // The same 18 values as the insert are bound, plus a 19th that picks the row to change.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the User. OR ABORT makes a constraint clash throw, which
        // skips setTransactionSuccessful so endTransaction rolls the change back.
        return "UPDATE OR ABORT `users` SET `user_id` = ?,`full_name` = ?,`email` = ?,`mobile_number` = ?,`gender` = ?,`age_group` = ?,`zip_code` = ?,`location` = ?,`country_code` = ?,`latitude` = ?,`longitude` = ?,`login_type` = ?,`social_login_id` = ?,`access_token` = ?,`is_device_registered` = ?,`is_user_registered` = ?,`created_at` = ?,`updated_at` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final User value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.fullName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fullName);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
        if (value.mobileNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mobileNumber);
        }
        if (value.gender == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gender);
        }
        if (value.ageGroup == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ageGroup);
        }
        if (value.zipCode == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.zipCode);
        }
        if (value.location == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.location);
        }
        if (value.countryCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.countryCode);
        }
        if (value.latitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.longitude);
        }
        if (value.loginType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.loginType);
        }
        if (value.socialLoginId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.socialLoginId);
        }
        if (value.accessToken == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.accessToken);
        }
        if (value.isDeviceRegistered == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.isDeviceRegistered);
        }
        if (value.isUserRegistered == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.isUserRegistered);
        }
        // Dates go through the same converter as in the insert, so both writes store the same text
        // for the same Date.
        final String _tmp = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        // This 19th value feeds the WHERE clause. Since user_id is also set at position 1, a
        // User's id cannot be changed by this update.
        if (value.userId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.userId);
        }
      }
    };
  }

  @Override
  public void addUser(final User user) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception here skips the next line, so the insert is rolled back when the transaction
      // ends.
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path; without setTransactionSuccessful before it, the work
      // is discarded.
      __db.endTransaction();
    }
  }

  // Matches on userId only; when no row has that id nothing changes.
  @Override
  public void updateUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this one User; the count of changed rows is not returned to the
      // caller.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User getUserById(final String userId) {
    // Uses the same SQL as the @Query on UserDao.getUserById.
    final String _sql = "SELECT * FROM users WHERE user_id = ? LIMIT 1";
    // Takes a statement from Room's pool sized for one argument; it must be released after the
    // cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and user_id = NULL is never true in SQL, so the method then
    // returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied (false) and no cancellation signal is given (null).
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before reading; a missing column throws instead of
      // reading a wrong field.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_number");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAgeGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "age_group");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_code");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "login_type");
      final int _cursorIndexOfSocialLoginId = CursorUtil.getColumnIndexOrThrow(_cursor, "social_login_id");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfIsDeviceRegistered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_device_registered");
      final int _cursorIndexOfIsUserRegistered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_registered");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final User _result;
      // LIMIT 1 gives at most one row; with none, moveToFirst is false and the method returns
      // null.
      if (_cursor.moveToFirst()) {
        _result = new User();
        // Each text column maps to the field of the same meaning, with SQL NULL kept as a Java
        // null.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _result.fullName = null;
        } else {
          _result.fullName = _cursor.getString(_cursorIndexOfFullName);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
          _result.mobileNumber = null;
        } else {
          _result.mobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.gender = null;
        } else {
          _result.gender = _cursor.getString(_cursorIndexOfGender);
        }
        if (_cursor.isNull(_cursorIndexOfAgeGroup)) {
          _result.ageGroup = null;
        } else {
          _result.ageGroup = _cursor.getString(_cursorIndexOfAgeGroup);
        }
        if (_cursor.isNull(_cursorIndexOfZipCode)) {
          _result.zipCode = null;
        } else {
          _result.zipCode = _cursor.getString(_cursorIndexOfZipCode);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _result.location = null;
        } else {
          _result.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _result.countryCode = null;
        } else {
          _result.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfLoginType)) {
          _result.loginType = null;
        } else {
          _result.loginType = _cursor.getString(_cursorIndexOfLoginType);
        }
        if (_cursor.isNull(_cursorIndexOfSocialLoginId)) {
          _result.socialLoginId = null;
        } else {
          _result.socialLoginId = _cursor.getString(_cursorIndexOfSocialLoginId);
        }
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _result.accessToken = null;
        } else {
          _result.accessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        if (_cursor.isNull(_cursorIndexOfIsDeviceRegistered)) {
          _result.isDeviceRegistered = null;
        } else {
          _result.isDeviceRegistered = _cursor.getString(_cursorIndexOfIsDeviceRegistered);
        }
        if (_cursor.isNull(_cursorIndexOfIsUserRegistered)) {
          _result.isUserRegistered = null;
        } else {
          _result.isUserRegistered = _cursor.getString(_cursorIndexOfIsUserRegistered);
        }
        // Timestamps are read as text, null when the column is NULL, and then handed to the
        // converter.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        // The Date comes from TimestampConverter.fromTimestamp applied to the stored text.
        _result.createdAt = TimestampConverter.fromTimestamp(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.updatedAt = TimestampConverter.fromTimestamp(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps run even when reading throws: the cursor is closed first, then the statement
      // goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // No converter instances are required, because TimestampConverter is called through static
  // methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Carries out VariantDao over device_variants. addVariants writes one variant per call with INSERT
 * OR REPLACE in its own transaction. getVariants reads every row. For each row, it builds an
 * AerDeviceVariant from five of the columns and then sets the other four fields directly. Dates
 * are stored as text and pass through TimestampConverter on the way in and out.
 */
package com.mirotia.aermatic.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirotia.aermatic.helpers.TimestampConverter;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * VariantDao over the device_variants table, in the form Room generates for it. Rows are read
 * through the same five-argument constructor DeviceDao_Impl uses for a device's variants.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VariantDao_Impl implements VariantDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every addVariants call.
  private final EntityInsertionAdapter<AerDeviceVariant> __insertionAdapterOfAerDeviceVariant;

  public VariantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAerDeviceVariant = new EntityInsertionAdapter<AerDeviceVariant>(__db) {
      @Override
      public String createQuery() {
        // Storing a variant whose key is already present deletes the old row and inserts this one,
        // so all nine columns take the new values.
        return "INSERT OR REPLACE INTO `device_variants` (`variant_id`,`variant_name`,`product_name`,`description`,`image_path`,`variant_color`,`variant_shopping_link`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final AerDeviceVariant value) {
        if (value.variantId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.variantId);
        }
        if (value.variantName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.variantName);
        }
        if (value.productName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.productName);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
        if (value.imagePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imagePath);
        }
        if (value.variantColor == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.variantColor);
        }
        if (value.variantShoppingLink == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.variantShoppingLink);
        }
        // Dates become text through the converter; a null result stores NULL.
        final String _tmp = TimestampConverter.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        final String _tmp_1 = TimestampConverter.dateToTimestamp(value.updatedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
      }
    };
  }

  @Override
  public void addVariants(final AerDeviceVariant variant) {
    __db.assertNotSuspendingTransaction();
    // One transaction per variant, so storing a list of n variants takes n separate commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAerDeviceVariant.insert(variant);
      // Marking success comes only after a successful insert; a thrown insert is rolled back in
      // endTransaction.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AerDeviceVariant> getVariants() {
    final String _sql = "SELECT * FROM device_variants";
    // Zero arguments, since the query has no placeholders; the statement is still pooled and
    // released below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All nine indexes are looked up once, and a missing column throws before any row is read.
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_id");
      final int _cursorIndexOfVariantName = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_name");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfVariantColor = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_color");
      final int _cursorIndexOfVariantShoppingLink = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_shopping_link");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      // The list is sized from the row count; an empty table gives an empty list, not null.
      final List<AerDeviceVariant> _result = new ArrayList<AerDeviceVariant>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AerDeviceVariant _item;
        // Name, color, shopping link and the two dates are read into locals first because they go
        // through the constructor.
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
        // The constructor gets name, color, link, createdAt and updatedAt in that order; swapping
        // two String arguments would compile but mix the fields.
        _item = new AerDeviceVariant(_tmpVariantName,_tmpVariantColor,_tmpVariantShoppingLink,_tmpCreatedAt,_tmpUpdatedAt);
        // The remaining four columns (id, product name, description, image path) are assigned
        // after construction.
        if (_cursor.isNull(_cursorIndexOfVariantId)) {
          _item.variantId = null;
        } else {
          _item.variantId = _cursor.getString(_cursorIndexOfVariantId);
        }
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.productName = null;
        } else {
          _item.productName = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _item.imagePath = null;
        } else {
          _item.imagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if building an item throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No converter instances are needed, because TimestampConverter is used through static calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

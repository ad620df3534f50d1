/*
 * Stores and reads peripheral rows keyed by a device UUID through Room. The constructor builds an
 * insertion adapter and a shared delete statement once, and each call reuses them, while every
 * read acquires a pooled query of its own. The delete, insert and query methods first assert they
 * are not inside a suspending transaction, and each write commits inside a database transaction.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratalor.syrotix.model.PeripheralData;

import app.syrotix.util.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the PeripheralData table of SyroTixDatabase_Impl. The property column holds the
 * peripheral state as PropertyConverter writes it.
 */
public final class PeripheralDataDaoImpl extends PeripheralDao {
  /**
   * Database that runs every statement and transaction; the adapter and the shared statement are
   * built against this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Binds each entity to an INSERT OR REPLACE, so a row whose peripheralId already exists is
   * overwritten, not rejected.
   */
  private final EntityInsertionAdapter<PeripheralData> __insertionAdapterOfPeripheralData;

  private final SharedSQLiteStatement __preparedStmtOfDeletePeripherals;

  public PeripheralDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPeripheralData = new EntityInsertionAdapter<PeripheralData>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next AUTOINCREMENT id.
        return "INSERT OR REPLACE INTO `PeripheralData`(`peripheralId`,`peripheralName`,`device_uuid`,`peripheralTypeId`,`property`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeripheralData value) {
        // A nonzero id is kept as given, so an entity with id 7 replaces any existing row 7.
        stmt.bindLong(1, value.getId());
        if (value.getPeripheralName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPeripheralName());
        }
        if (value.getDeviceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceUuid());
        }
        stmt.bindLong(4, value.getPeripheralTypeId());
        if (value.getProperty() == null) {
          stmt.bindNull(5);
        } else {
          // The converter runs only on a non-null property; a null one is stored as SQL NULL.
          stmt.bindString(5, PropertyConverter.serialize(value.getProperty()));
        }
      }
    };
    // Compiled once and handed out through acquire and release, so the release in the finally
    // block is needed before the statement can be reused.
    this.__preparedStmtOfDeletePeripherals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PeripheralData WHERE device_uuid = ?";
      }
    };
  }

  @Override
  public void deletePeripherals(final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePeripherals.acquire();
    // In SQL, device_uuid = NULL is never true, so a null uuid deletes no rows.
    if (uuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uuid);
    }
    // The delete commits only when setTransactionSuccessful is reached; if the update throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePeripherals.release(_stmt);
    }
  }

  @Override
  public long[] insertPeripherals(final List<PeripheralData> peripherals) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id for each list element, in list order; an empty list gives an empty
      // array.
      long[] _result = __insertionAdapterOfPeripheralData.insertAndReturnIdsArray(peripherals);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PeripheralData> getPeripherals(final String uuid) {
    // Pooled query with one bind argument; the release in the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PeripheralData WHERE device_uuid = ?", 1);
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by column name, so the table's column order does not matter; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "peripheralId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "peripheralName");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "peripheralTypeId");
      final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
      // Sized from the row count, so no matching rows, or a null uuid, gives an empty list.
      final List<PeripheralData> _result = new ArrayList<PeripheralData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PeripheralData _item = new PeripheralData();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // The type id sets a default name first; the stored name then takes its place.
        _item.setPeripheralTypeId(_cursor.getInt(_cursorIndexOfTypeId));
        _item.setPeripheralName(_cursor.getString(_cursorIndexOfName));
        _item.setDeviceUuid(_cursor.getString(_cursorIndexOfDeviceUuid));
        _item.setProperty(PropertyConverter.deserialize(_cursor.getString(_cursorIndexOfProperty)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  void replacePeripherals(final String uuid, final List<PeripheralData> peripherals) {
    // The delete and the insert commit together.
    __db.beginTransaction();
    try {
      // An exception from the inherited call skips setTransactionSuccessful, so endTransaction
      // rolls back every write it made.
      super.replacePeripherals(uuid, peripherals);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

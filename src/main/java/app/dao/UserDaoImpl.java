/*
 * Keeps the stored user in the User table through Room's SQLite wrappers. Writes use statements
 * built once in the constructor; each runs in its own transaction, and its statement is released
 * afterwards. Reads map the first cursor row into a new User. resetAndInsert keeps the inherited
 * order, deleteAll then insertUser, and nests both calls in one outer transaction, so a failed
 * insert also undoes the delete.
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

import com.dratalor.syrotix.model.User;

/**
 * Room DAO for the User table of SyroTixDatabase_Impl. resetAndInsert runs its delete and insert
 * in one transaction.
 */
public final class UserDaoImpl extends UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUser;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict OR REPLACE deletes the old row and stores this one, so
        // inserting a user that is already stored does not throw.
        return "INSERT OR REPLACE INTO `User`(`id`,`phoneId`,`userName`,`emailId`,`isEmailVerified`,`latitude`,`longitude`,`countryCode`,`phone`,`phoneModel`,`appVersion`,`androidVersion`,`lastSyncTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Positions 1 to 13 follow the column list; isEmailVerified and lastSyncTime are bound as
        // numbers, the rest through bindString so that null becomes SQL NULL.
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getPhoneId());
        bindString(stmt, 3, value.getUserName());
        bindString(stmt, 4, value.getEmailId());
        stmt.bindLong(5, value.getIsEmailVerified());
        bindString(stmt, 6, value.getLatitude());
        bindString(stmt, 7, value.getLongitude());
        bindString(stmt, 8, value.getCountryCode());
        bindString(stmt, 9, value.getPhone());
        bindString(stmt, 10, value.getPhoneModel());
        bindString(stmt, 11, value.getAppVersion());
        bindString(stmt, 12, value.getAndroidVersion());
        stmt.bindLong(13, value.getLastSyncTime());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        return "DELETE FROM User";
      }
    };
    this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only these five columns change; phoneId, the location, device and version fields, and
        // lastSyncTime keep their stored values.
        return "UPDATE User SET userName = ?, emailId = ?, isEmailVerified = ?, countryCode = ?, phone = ? WHERE id = ?";
      }
    };
  }

  /**
   * null goes to bindNull, so the column is stored as SQL NULL rather than handed to bindString.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public User getUser() {
    // LIMIT 1 without ORDER BY: with more than one row, the query does not fix which user comes
    // back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User LIMIT 1", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // An empty table gives null instead of a User.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final User _item = new User();
      // Each column index is looked up by name as it is read, and a missing column throws.
      _item.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
      _item.setPhoneId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phoneId")));
      _item.setUserName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userName")));
      _item.setEmailId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "emailId")));
      // isEmailVerified stays an int, copied as stored rather than turned into a boolean.
      _item.setIsEmailVerified(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isEmailVerified")));
      _item.setLatitude(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "latitude")));
      _item.setLongitude(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "longitude")));
      _item.setCountryCode(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode")));
      _item.setPhone(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")));
      _item.setPhoneModel(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phoneModel")));
      _item.setAppVersion(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion")));
      _item.setAndroidVersion(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "androidVersion")));
      _item.setLastSyncTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime")));
      return _item;
    } finally {
      // Closed and released on every path, including the early null return and a throw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM User", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // COUNT(*) yields one row even for an empty table, so the 0 fallback covers only a cursor
      // that has no row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it in finally, even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long insertUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the stored user.
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rows changed, which is 0 when no stored user has this id, so nothing is written.
   */
  @Override
  public int updateUser(final String id, final String userName, final String emailId,
      final int isEmailVerified, final String countryCode, final String phone) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
    bindString(_stmt, 1, userName);
    bindString(_stmt, 2, emailId);
    _stmt.bindLong(3, isEmailVerified);
    bindString(_stmt, 4, countryCode);
    bindString(_stmt, 5, phone);
    // id is the WHERE argument, bound last to match the trailing placeholder.
    bindString(_stmt, 6, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUser.release(_stmt);
    }
  }

  @Override
  public long resetAndInsert(final User user) {
    __db.beginTransaction();
    try {
      // deleteAll and insertUser each begin a nested transaction; if the insert throws,
      // setTransactionSuccessful is skipped and the delete rolls back too, so the previous user
      // stays stored.
      final long _result = super.resetAndInsert(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
